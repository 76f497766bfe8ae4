/*
 * A FlexibleAdapter section header that shows a country name above the place albums of that
 * country. Instances come only from getCountryHeader, which returns null for an empty country id,
 * so a header always has a non-empty id. Equality and hash use the id alone, which makes headers
 * built separately for the same country match as one section. The view holder finds the title
 * TextView once, and bindViewHolder writes the country name into it.
 */
package com.zalvono.moments.model.item;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.moments.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Section header that groups place albums by country. Headers are equal when their country ids
 * match, so one header stands for every place of a country.
 */
public class CountryHeaderItem extends AbstractHeaderItem<CountryHeaderItem.HeaderViewHolder> implements Serializable {
    private final String country;
    private final String countryId;

    private CountryHeaderItem(String country, String countryId) {
        this.country = country;
        this.countryId = countryId;
    }

    public static CountryHeaderItem getCountryHeader(String country, String countryId) {
        // groups without a country (people, things, tags) have no header
        return TextUtils.isEmpty(countryId) ? null : new CountryHeaderItem(country, countryId);
    }

    public String getCountry() {
        return country;
    }

    @Override
    public boolean equals(Object o) {
        // The display name is ignored. "France" and "france" with the same id are equal, but the
        // same name with different ids is not.
        return o instanceof CountryHeaderItem && Objects.equals(countryId, ((CountryHeaderItem) o).countryId);
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, so equal headers share a hash.
        return Objects.hashCode(countryId);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_country_header;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        // payloads are ignored, and the full title is set each time.
        holder.titleView.setText(country);
    }

    public static class HeaderViewHolder extends FlexibleViewHolder {
        final TextView titleView;

        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            // The true argument is FlexibleViewHolder's sticky-header flag.
            super(view, adapter, true);
            titleView = view.findViewById(R.id.country_header_title);
        }
    }
}

/*
 * Keeps an ordered list of certificate items for a RecyclerView, binds each one to a row showing
 * name, address and expiry, and reports row taps through Callbacks. addAll only appends items that
 * are not already present, judged by CertificateItem's equals, so a caller that needs a full
 * refresh calls clear first. The mutating methods are synchronized on the adapter instance and
 * each one sends the matching change notification.
 */
package com.zalvono.sylib.sycertificatemanager.ui.adapter;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.sylib.sycertificatemanager.CertificateItem;
import com.zalvono.sylib.sycertificatemanager.R;
import com.zalvono.sylib.sycertificatemanager.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter for certificate items
 */

public class AllCertificateAdapter extends RecyclerView.Adapter<AllCertificateAdapter.ViewHolder> {
    /**
     * Backing list; its order is the display order, and adapter positions index straight into it.
     */
    private List<CertificateItem> mCertificateItems = new ArrayList<>();
    private Callbacks mCallbacks;

    public interface Callbacks {
        void onClickEnter(CertificateItem certificateItem);
    }

    public AllCertificateAdapter(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public synchronized void addAll(List<CertificateItem> certificateItems) {
        // Null or empty input changes nothing and sends no notification.
        if (certificateItems == null || certificateItems.size() == 0) {
            return;
        }
        // When the adapter is empty, the incoming list is taken as it is, duplicates included, and
        // one full refresh is sent.
        if (mCertificateItems.size() == 0) {
            mCertificateItems.addAll(certificateItems);
            notifyDataSetChanged();
        } else {
            List<CertificateItem> newItems = new ArrayList<>();
            // Example: with A and B shown, adding B and C keeps only C, which goes in at position
            // 2, followed by notifyItemRangeInserted(2, 1). contains checks only the existing
            // list, so incoming items are not compared with each other.
            for (CertificateItem certificateItem : certificateItems) {
                if (!mCertificateItems.contains(certificateItem)) {
                    newItems.add(certificateItem);
                }
            }
            int originSize = mCertificateItems.size();
            mCertificateItems.addAll(originSize, newItems);
            notifyItemRangeInserted(originSize, newItems.size());
        }
    }

    public synchronized void remove(CertificateItem certificateItem) {
        // An item that is not present returns without any notification; indexOf uses the same
        // equals as contains.
        if (certificateItem == null || !mCertificateItems.contains(certificateItem)) {
            return;
        }
        int position = mCertificateItems.indexOf(certificateItem);
        if (position != -1) {
            mCertificateItems.remove(position);
            // Notifying just this position lets later rows shift up without the whole list being
            // rebound.
            notifyItemRemoved(position);
        }
    }

    public synchronized void clear() {
        mCertificateItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_certificate_info, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CertificateItem item = mCertificateItems.get(position);

        if (!TextUtils.isEmpty(item.getCommonName())) {
            holder.commonName.setText(item.getCommonName());
        }

        if (!TextUtils.isEmpty(item.getUserInputAddress())) {
            holder.userInputAddress.setText(item.getUserInputAddress());
        }

        if (item.getExpireAt() != null) {
            // The text is the localized expiry label, a colon and a space, then TimeUtil's
            // formatting of the date.
            String expireDate = holder.expireAt.getContext().getString(R.string.str_certificate_expire)
                    + ": " + TimeUtil.getExpireDateTime(item.getExpireAt());
            holder.expireAt.setText(expireDate);
        }
    }

    @Override
    public int getItemCount() {
        return mCertificateItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView commonName;
        private TextView expireAt;
        private TextView userInputAddress;

        private ViewHolder(View rootView) {
            super(rootView);
            commonName = (TextView) rootView.findViewById(R.id.common_name);
            expireAt = (TextView)rootView.findViewById(R.id.expire_at);
            userInputAddress = (TextView)rootView.findViewById(R.id.user_input_address);
            final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.item_certificate);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null) {
                        // getLayoutPosition maps the tapped row back to the list at the moment of
                        // the click, so this listener, set once per holder, still reports the
                        // right item after rows are inserted or removed.
                        CertificateItem certificateItem = mCertificateItems.get(getLayoutPosition());
                        mCallbacks.onClickEnter(certificateItem);
                    }
                }
            });
        }
    }

    private static String getBestDateTimePattern() {
        final String dateFormat = "yyyyMMMd";
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), dateFormat);
    }
}

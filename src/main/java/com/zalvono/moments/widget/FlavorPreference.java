/*
 * Preference that decides its visibility from a flavor attribute and, when clicked, opens in a
 * browser a URL template from a subclass, with the domain placeholder filled in as "cn".
 */
package com.zalvono.moments.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

import com.zalvono.moments.R;

public abstract class FlavorPreference extends Preference {
    private final boolean isVisible;

    public FlavorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SynoFlavorPreference, 0, 0);
        final String flavor = a.getString(0);
        // The preference is visible when the flavor attribute is absent or equals "cn", so
        // "global" gives false.
        isVisible = flavor == null || "cn".equals(flavor);
        a.recycle();
    }

    public boolean isVisible() {
        return isVisible;
    }

    protected abstract String provideUrlTemplate();

    @Override
    protected void onClick() {
        // A null template makes the click do nothing.
        if (provideUrlTemplate() != null) {
            Context context = getContext();
            String urlTemplate = provideUrlTemplate();
            String url = urlTemplate.replace("[DOMAIN]", "cn");
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no app can handle the link, the exception is swallowed and the click has no
            // effect.
            try {
                context.startActivity(browseIntent);
            } catch (ActivityNotFoundException e) {
                // No application available to open the link.
            }
        }
    }
}

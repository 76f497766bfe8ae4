/*
 * Provides the privacy-statement link for the flavor-aware base preference by setting its title
 * and returning a URL template whose domain placeholder the base fills in on click.
 */
package com.zalvono.moments.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvono.moments.R;

class PrivacyPreference extends FlavorPreference {
    public PrivacyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle(R.string.privacy_statement);
    }

    @Override
    protected String provideUrlTemplate() {
        return "https://[DOMAIN].vendor.example/company/legal/privacy";
    }
}

package com.zalvono.moments.view.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zalvono.moments.R;

/**
 * Login settings; the "verify_certificate" switch is read by LoginActivity when it connects.
 */
public class PrefLoginSettingFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The switches save themselves to shared preferences, so this page needs no listeners.
        addPreferencesFromResource(R.xml.pref_login_setting);
    }
}

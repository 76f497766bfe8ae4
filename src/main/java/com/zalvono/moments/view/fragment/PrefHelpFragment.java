package com.zalvono.moments.view.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zalvono.moments.R;
import com.zalvono.sylib.ui3.help.HelpPreferences;

/**
 * Help page, shown from the settings and from the login screen; it names the app version.
 */
public class PrefHelpFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_help);
        findPreference("version").setSummary(HelpPreferences.getReleaseVersionInBuild(getActivity()));
    }
}

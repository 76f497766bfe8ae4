package com.zalvono.moments.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zalvono.moments.R;
import com.zalvono.sylib.ui3.help.DocumentType;
import com.zalvono.sylib.ui3.help.HelpActivity;
import com.zalvono.sylib.ui3.help.HelpPreferences;

/**
 * Help page, shown from the settings and from the login screen: the help and about documents (in
 * HelpActivity), support, the privacy statement and terms, and the app version.
 */
public class PrefHelpFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_help);
        // These keys must exist in pref_help, or findPreference returns null and this throws.
        findPreference("help").setIntent(new Intent(getActivity(), HelpActivity.class)
                .putExtra(HelpActivity.KEY_TYPE, DocumentType.HELP));
        findPreference("about").setIntent(new Intent(getActivity(), HelpActivity.class)
                .putExtra(HelpActivity.KEY_TYPE, DocumentType.ABOUT));
        // The summary shows the release version read from the build.
        findPreference("version").setSummary(HelpPreferences.getReleaseVersionInBuild(getActivity()));
    }
}

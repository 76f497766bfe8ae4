package com.zalvono.moments.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zalvono.moments.R;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.view.PrefSettingActivity;
import com.zalvono.sylib.passcode.PasscodePreferenceFragment;

/**
 * General settings: thumbnail cache limit, video quality and clearing the cache. The clear asks
 * first with dialog 0, whose answer PrefSettingActivity.onDialogResult handles. Login settings open
 * as their own settings type; the passcode entry shows the passcode settings in place of this page.
 */
public class PrefOtherSettingFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_other_setting);
        findPreference("clear_cache").setOnPreferenceClickListener(preference -> {
            // Dialog id 0 is the one PrefSettingActivity.onDialogResult answers; changing it here
            // alone stops the cache from being cleared.
            SimpleAlertDialog.createPositiveNegativeDialog(0, 0, getString(R.string.str_clear_cache),
                    getString(R.string.str_clear_cache_confirm), getString(R.string.ok),
                    getString(R.string.cancel), true)
                    .show(getFragmentManager(), "clear_cache");
            // Returning true marks the click as handled.
            return true;
        });
        findPreference("login_setting").setOnPreferenceClickListener(preference -> {
            // This opens a separate activity, so Back returns to this page.
            startActivity(new Intent(getActivity(), PrefSettingActivity.class)
                    .putExtra(PrefSettingActivity.KEY_TYPE, PrefSettingActivity.TYPE_LOGIN_SETTING));
            return true;
        });
        findPreference("passcode").setOnPreferenceClickListener(preference -> {
            // Replaces the whole content of this activity; the back stack entry lets Back bring
            // this page back.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PasscodePreferenceFragment())
                    .addToBackStack(null).commit();
            return true;
        });
    }
}

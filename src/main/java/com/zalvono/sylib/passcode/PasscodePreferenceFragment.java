/*
 * Settings screen for the passcode, with an enable switch, a change-passcode entry, an expiration
 * list and a fingerprint switch. The enable switch never changes its own value; it opens the
 * passcode screen instead. The fragment listens to the default SharedPreferences, and when the
 * enable key changes, updateUI re-syncs the switch and adds or removes the dependent items. Those
 * items are held in fields so they can be taken off the screen and put back.
 */
package com.zalvono.sylib.passcode;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.zalvono.sylib.passcode.fingerprint.DummyFingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelperInterface;

public class PasscodePreferenceFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = PasscodePreferenceFragment.class.getSimpleName();

    private Preference mPasswordChangePreference;
    private ListPreference prefPasscodeExpiration;
    private SwitchPreference mPasswordEnablePreference;
    private SwitchPreference mFingerPrintEnablePreference;

    private FingerprintHelperInterface mFingerprintHelperInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FingerprintHelper is built only on API 23 and above; older devices get
        // DummyFingerprintHelper through the same interface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintHelperInterface = new FingerprintHelper(getActivity());
        } else {
            mFingerprintHelperInterface = new DummyFingerprintHelper();
        }

        addPreferencesFromResource(R.xml.preference_configure_passcode);
        // Registered here and unregistered in onDestroy; it calls updateUI whenever the enable
        // flag is written, including by the passcode screen.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        mPasswordEnablePreference = (SwitchPreference) findPreference(PasscodeCommon.KEY_PASSCODE_ENABLE);
        mPasswordEnablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                onPasscodeEnableClick();
                // Returning false rejects the toggle, so the switch keeps its stored value until
                // the passcode screen changes the preference and onSharedPreferenceChanged runs
                // updateUI.
                return false;
            }
        });

        mPasswordChangePreference = findPreference(PasscodeCommon.KEY_PASSCODE_CHANGE);
        mPasswordChangePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return onPasscodeChangeClick();
            }
        });

        prefPasscodeExpiration = (ListPreference) findPreference(PasscodeCommon.KEY_PASSCODE_EXPIRATION);
        // getEntry gives the label of the stored value, so the summary shows the current choice
        // from the start.
        prefPasscodeExpiration.setSummary(prefPasscodeExpiration.getEntry());
        prefPasscodeExpiration.setOnPreferenceChangeListener(this);
        prefPasscodeExpiration.setWidgetLayoutResource(R.layout.enter_icon_layout);

        mFingerPrintEnablePreference = (SwitchPreference) findPreference(PasscodeCommon.KEY_FINGERPRINT_ENABLE);
        mFingerPrintEnablePreference.setOnPreferenceChangeListener(this);
        // Update fingerprint login description
        String appName = getString(R.string.app_name);
        // The [__APP__] placeholder in the string resource is replaced with the app name.
        String validFingerprintLockSummary = getString(R.string.use_fingerprint_to_unlock)
                .replace("[__APP__]", appName);
        mFingerPrintEnablePreference.setSummary(validFingerprintLockSummary);

        // Must run after all four preferences have been looked up, because it adds them to the
        // screen or removes them.
        updateUI();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rechecked on every resume so the fingerprint row follows the enable flag and support
        // answer at that moment, not only those at creation.
        checkFingerprintVisible();
    }

    private void checkFingerprintVisible() {
        // Show the fingerprint option only when passcode is on and fingerprint is supported
        setFingerprintPreferences(getPreferenceScreen(), PasscodeCommon.getPasscodeEnable(getActivity()) && mFingerprintHelperInterface.isSupportFingerprint());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * When passcode enbale is closed, other settings items are hidden
     */
    private void updateUI(){
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        boolean enable = PasscodeCommon.getPasscodeEnable(getActivity());
        mPasswordEnablePreference.setChecked(enable);

        // Passcodeenable settings item
        setOtherPreferences(preferenceScreen, enable);
    }

    /**
     * Adjust the rest of the item based on whether the passenable is on or not.
     */
    protected void setOtherPreferences(PreferenceScreen preferenceScreen, boolean enable) {
        // The removed items come back from the fields because findPreference no longer finds a
        // preference once it has been removed from the screen.
        if (enable) {
            preferenceScreen.addPreference(mPasswordChangePreference);
            preferenceScreen.addPreference(prefPasscodeExpiration);
        } else {
            preferenceScreen.removePreference(mPasswordChangePreference);
            preferenceScreen.removePreference(prefPasscodeExpiration);
        }

        // If you do not support fingerprint features, you will not display fingerprint options
        boolean supportFingerprint = enable && mFingerprintHelperInterface.isSupportFingerprint();
        setFingerprintPreferences(preferenceScreen, supportFingerprint);
    }

    void setFingerprintPreferences(PreferenceScreen preferenceScreen, boolean supportFingerprint){
        if (supportFingerprint) {
            preferenceScreen.addPreference(mFingerPrintEnablePreference);
        } else {
            preferenceScreen.removePreference(mFingerPrintEnablePreference);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys, including the expiration and fingerprint values this screen saves, need no
        // UI refresh.
        if (PasscodeCommon.KEY_PASSCODE_ENABLE.equals(key)) {
            updateUI();
        }

    }

    /**
     * Opens PasscodeActivity to turn the passcode off (3) or to set one (1).
     */
    private boolean onPasscodeEnableClick() {
        // passcode enable
        int key = PasscodeCommon.getPasscodeEnable(getActivity()) ? 3 : 1;
        // PasscodeCommon starts key 1 for a result under REQUEST_SET_PASSCODE and key 3 as a plain
        // start.
        return PasscodeCommon.openPasscodeActivity(getActivity(), key);
    }

    /**
     * Click to change password
     */
    private boolean onPasscodeChangeClick() {
        // Key 4 is also started for a result under REQUEST_SET_PASSCODE.
        return PasscodeCommon.openPasscodeActivity(getActivity(), 4);
    }

    /**
     * When the setting item asocial changes,
     * the summary on the setting item is changed to match the new selected setting
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // newValue must be one of the list's entry values; its index picks the matching label.
            // Returning true lets the value be saved, so the fingerprint switch, which shares this
            // listener, saves normally.
            int idx = listPreference.findIndexOfValue((String) newValue);
            listPreference.setSummary(listPreference.getEntries()[idx]);
        }
        return true;
    }
}

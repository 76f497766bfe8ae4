/*
 * Hosts one preference screen, chosen by the integer extra under KEY_TYPE: help, login settings,
 * or other settings. Other settings is also the fallback when the extra is missing or unknown. The
 * chosen fragment replaces the window's content area, and getTitleResId picks a matching title
 * from the same mType. As a dialog listener it reacts to a positive answer on dialog 0 by clearing
 * the thumbnail cache and closing the screen.
 */
package com.zalvono.moments.view;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zalvono.moments.R;
import com.zalvono.moments.model.ThumbCacheManager;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.fragment.PrefHelpFragment;
import com.zalvono.moments.view.fragment.PrefLoginSettingFragment;
import com.zalvono.moments.view.fragment.PrefOtherSettingFragment;

public class PrefSettingActivity extends BaseSettingActivity implements SimpleAlertDialog.Listener {
    private static final String LOG_TAG = PrefSettingActivity.class.getSimpleName();

    /**
     * Defaults to other settings and is only overwritten in onCreate.
     */
    private int mType = TYPE_OTHER_SETTING;
    static public final String KEY_TYPE = "type";
    static public final int TYPE_OTHER_SETTING = 0;
    static public final int TYPE_HELP = 1;
    static public final int TYPE_HELP_FROM_LOGIN = 2;
    public static final int TYPE_LOGIN_SETTING = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SynoLog.d(LOG_TAG, " onCreate  " + this);

        if (getIntent() != null) {
            mType = getIntent().getIntExtra(KEY_TYPE, TYPE_OTHER_SETTING);
        }

        PreferenceFragment fragment;

        switch (mType) {
            case TYPE_HELP:
                fragment = new PrefHelpFragment();
                break;
            // Help opened from login shows the same fragment and title as plain help.
            case TYPE_HELP_FROM_LOGIN:
                fragment = new PrefHelpFragment();
                break;

            case TYPE_LOGIN_SETTING:
                fragment = new PrefLoginSettingFragment();
                break;
            case TYPE_OTHER_SETTING:
            default:
                fragment = new PrefOtherSettingFragment();
                break;
        }

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commit();

    }

    @Override
    protected int getTitleResId() {
        int titleID;
        switch (mType) {
            case (TYPE_HELP_FROM_LOGIN):
            case (TYPE_HELP):
                titleID = R.string.help_center;
                break;
            case TYPE_LOGIN_SETTING:
                titleID = R.string.login_settings;
                break;
            case (TYPE_OTHER_SETTING):
            default:
                titleID = R.string.settings;
                break;
        }
        return titleID;
    }

    @Override
    public void onDialogResult(int dialogID, final int result, Bundle data) {
        if(dialogID == 0 && result == Dialog.BUTTON_POSITIVE){
            // The clear runs on the io scheduler and is not awaited; finish follows at once.
            ThumbCacheManager.getInstance().clearThumbCache()
                    .subscribeOn(SchedulerProvider.io())
                    .subscribe();
            finish();
        }
    }
}

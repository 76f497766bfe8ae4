/*
 * Keeps a single auto-login entry, an on/off flag plus the address, account and path of one
 * HistoryRecord, in a private SharedPreferences file. Callers save it with saveAutoLoginInfo and
 * read it back with isAutoLogin and getDummyAutoLoginRecord. They clear it either unconditionally
 * or only when a given record matches the stored one.
 */
package com.zalvono.sylib.history;

import android.content.Context;
import android.content.SharedPreferences;

public class AutoLoginSetting {

    private static final String PREF_NAME = "auto_login.pref";
    private static final String KEY_IS_AUTO_LOGIN = "auto_login";
    private static final String KEY_ADDRESS = "auto_login_address";
    private static final String KEY_ACOUNT = "auto_login_account";
    private static final String KEY_PATH = "auto_login_path";

    private SharedPreferences mPref;

    public AutoLoginSetting(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAutoLogin() {
        return mPref.getBoolean(KEY_IS_AUTO_LOGIN, false);
    }

    /**
     * Fields that were never saved come back as empty strings, so a record is always returned,
     * even when auto-login is off.
     */
    public HistoryRecord getDummyAutoLoginRecord() {
        String address = mPref.getString(KEY_ADDRESS, "");
        String account = mPref.getString(KEY_ACOUNT, "");
        String path = mPref.getString(KEY_PATH, "");
        return new HistoryRecord(address, account, path);
    }

    public void saveAutoLoginInfo(HistoryRecord historyRecord, boolean isAutoLogin) {
        mPref.edit().putBoolean(KEY_IS_AUTO_LOGIN, isAutoLogin).apply();
        // Record fields are written only when enabling. Disabling through this method keeps the
        // previous address, account and path in storage, unlike disableAutoLogin.
        if (isAutoLogin) {
            mPref.edit()
                    .putString(KEY_ADDRESS, historyRecord.getAddress())
                    .putString(KEY_ACOUNT, historyRecord.getAccount())
                    .putString(KEY_PATH, historyRecord.getPath())
                    .apply();
        }
    }

    public void disableAutoLoginIfNeed(HistoryRecord historyRecord) {
        String address = mPref.getString(KEY_ADDRESS, "");
        String account = mPref.getString(KEY_ACOUNT, "");
        String path = mPref.getString(KEY_PATH, "");

        HistoryRecord autoLoginRecord = new HistoryRecord(address, account, path);

        // Matching is left to isSameRecord; on a mismatch nothing is changed.
        if (autoLoginRecord.isSameRecord(historyRecord)) {
            disableAutoLogin();
        }
    }

    public void disableAutoLogin() {
        mPref.edit()
                .putBoolean(KEY_IS_AUTO_LOGIN, false)
                .putString(KEY_ADDRESS, "")
                .putString(KEY_ACOUNT, "")
                .putString(KEY_PATH, "")
                .apply();
    }
}

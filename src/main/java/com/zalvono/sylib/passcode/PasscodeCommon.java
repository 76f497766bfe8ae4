/*
 * Static helpers around the passcode settings kept in the default SharedPreferences: the enable
 * flag, the stored passcode, the fingerprint flag and the expiration choice. They also build
 * intents that open the passcode screen inside this package or return to the home screen.
 * Expiration is stored as an enum constant name and converted to milliseconds for
 * PasscodeApplication's resume check. The package name is fixed when the class is first loaded,
 * from PasscodeApplication's static context.
 */
package com.zalvono.sylib.passcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvono.sylib.security.KeyStoreHelper;

public class PasscodeCommon {
    private static final String TAG = PasscodeCommon.class.getSimpleName();

    /**
     * Constant names are saved as preference values, so renaming one makes previously saved
     * choices unreadable by valueOf.
     */
    public enum PASSCODE_EXPIRATION {
        ALWAYS,
        MINNUTE_1,
        MINNUTE_2,
        MINNUTE_5,
        MINNUTE_10,
        MINNUTE_30,
    }

    // Action
    public static final String UPDATE_PASSCODE_ENABLE_ACTION = "com.zalvono.sylib.UPDATE_PASSCODE_ENABLE";

    /**
     * Evaluated once at class load through PasscodeApplication.getContext, so this class must not
     * be touched before the application instance exists.
     */
    public static final String PACKAGE_NAME = PasscodeApplication.getContext().getPackageName();

    public static final String KEY_PASSCODE_ENABLE = "passcode_enable";
    public static final String KEY_PASSCODE = "passcode";
    public static final String KEY_FINGERPRINT_ENABLE = "passcode_fingerprint_enable";
    public static final String KEY_PASSCODE_CHANGE = "passcode_change";
    public static final String KEY_PASSCODE_EXPIRATION = "passcode_expiration";

    public static final int REQUSET_CHECK_PASSCODE = 1006;

    public static final int REQUEST_SET_PASSCODE = 1010;

    public static final int RESULT_PASSCODE_SET = 2001;

    public static final int RESULT_PASSCODE_UPDATE = 2002;

    public static void setPasscodeEnable(Context context, boolean enablePasscode) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_PASSCODE_ENABLE, enablePasscode);

        // Remove the passcode if passcode enable is false
        if (!enablePasscode) {
            editor.remove(KEY_PASSCODE);
        }

        // apply writes to disk asynchronously, but reads through the same preferences in this
        // process see the new values at once.
        editor.apply();
    }

    public static boolean getPasscodeEnable(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so until the flag is written the passcode is off and
        // PasscodeApplication never prompts.
        return sharedPreferences.getBoolean(KEY_PASSCODE_ENABLE, false);
    }

    /**
    * It is necessary to ensure that passcode is encrypted.
    * @param context Context
    */
    public static void makeSurePasscodeEncrypted(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String originalPasscode = sharedPreferences.getString(KEY_PASSCODE, "");

        // Exactly four characters is taken as a plain passcode. Anything else, including the empty
        // default when nothing is stored, is left unchanged.
        if (originalPasscode.length() == 4) {
            // unencrypted passcode found, encrypt and save it
            KeyStoreHelper keyStoreHelper = KeyStoreHelper.get(context);
            String encrypted = keyStoreHelper.encryptAndEncode(originalPasscode);
            // When encryption returns null the plain value stays stored, and the check runs again
            // on the next call.
            if (null != encrypted) {
                sharedPreferences.edit().putString(KEY_PASSCODE, encrypted).apply();
            }
        }
    }

    public static void openPasscodeActivity(Activity activity, boolean startForResult) {
        Intent intent = new Intent();
        // Restricting the intent to this package means the action resolves only to an activity in
        // this app.
        intent.setPackage(PACKAGE_NAME);
        intent.setAction("com.zalvono.sylib.openpasscode");
        intent.putExtra("type", 7);
        // With startForResult the caller receives the outcome in onActivityResult under
        // REQUSET_CHECK_PASSCODE.
        if (startForResult) activity.startActivityForResult(intent, REQUSET_CHECK_PASSCODE);
        else activity.startActivity(intent);
    }

    /**
     * Open passcode settings page, or set passcode page, or change passcode page
     *
     * @param activity   {@link Activity} activity
     * @param action_key {@link int} action_key PasscodeActivity#KEY_ACTION_*
     * @return {@link boolean} true if PasscodeActivity was started
     */
    public static boolean openPasscodeActivity(Activity activity, int action_key) {
        // A null activity returns false without starting anything.
        if (activity == null) return false;
        try {
            Intent intent = new Intent();
            intent.setPackage(PACKAGE_NAME);
            intent.setAction("com.zalvono.sylib.openpasscode");
            intent.putExtra("type", action_key);

            // Setting and changing the passcode wait for a result
            if (action_key != 1 && action_key != 4) {
                activity.startActivity(intent);
            } else {
                intent.putExtra("request", REQUEST_SET_PASSCODE);
                activity.startActivityForResult(intent, REQUEST_SET_PASSCODE);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    public static void backToHome(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sends the user to the launcher without finishing the calling activity.
        activity.startActivity(home);
    }

    static PASSCODE_EXPIRATION getPasscodeExpiration(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key falls back to ALWAYS; a stored string that is not a constant name makes
        // valueOf throw IllegalArgumentException.
        return PASSCODE_EXPIRATION.valueOf(sharedPreferences.getString(KEY_PASSCODE_EXPIRATION,
                PASSCODE_EXPIRATION.ALWAYS.name()));
    }

    public static long getPasscodeExpirationMilliSeconds(Context context) {
        PASSCODE_EXPIRATION passcode_expiration = getPasscodeExpiration(context);
        // ALWAYS matches no case and keeps 0, giving a zero-length window. Example: MINNUTE_10
        // gives 10 * 60 * 1000 = 600000 ms.
        long minute = 0;
        switch (passcode_expiration) {
            case MINNUTE_1:
                minute = 1;
                break;
            case MINNUTE_2:
                minute = 2;
                break;
            case MINNUTE_5:
                minute = 5;
                break;
            case MINNUTE_10:
                minute = 10;
                break;
            case MINNUTE_30:
                minute = 30;
                break;
        }
        return minute * 60 * 1000;
    }

    public static final String METADATA_PASSCODE_SUMMARY = "com.zalvono.sylib.passcode.passcodeSummary";

    /**
     * Reads the passcode summary flag from the application meta-data.
     * @param context Context
     * @return the flag, false if it is not set
     */
    public static boolean isNeedPasscodeSummary(Context context) {
        try {
            // Reads application-level meta-data, unlike the per-activity flags in
            // PasscodeApplication; a missing bundle or a failed lookup gives false.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData.getBoolean(PasscodeCommon.METADATA_PASSCODE_SUMMARY, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean getFingerprintEnable(Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to false when the fingerprint switch has never been saved.
        return sharedPreferences.getBoolean(KEY_FINGERPRINT_ENABLE, false);
    }

    /**
     * Removes all passcode settings.
     */
    public static void clearPasscodeSetting(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Each apply commits the removals queued on this shared editor so far. After the last call
        // all four keys are gone and getPasscodeEnable reads false.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_PASSCODE_ENABLE).apply();
        editor.remove(KEY_FINGERPRINT_ENABLE).apply();
        editor.remove(KEY_PASSCODE_EXPIRATION).apply();
        editor.remove(KEY_PASSCODE).apply();
    }
}

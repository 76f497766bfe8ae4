/*
 * Login exception that maps authentication error codes to localized strings taken from the
 * application context's resources. getErrorString returns the message and also records whether the
 * code matched a known case. isKnownError depends on that side effect, so it calls getErrorString
 * first. needOtp reports whether the code concerns a one-time password.
 */
package com.zalvono.moments.network;

import android.content.res.Resources;

import com.zalvono.moments.App;
import com.zalvono.moments.R;

public class ApiLoginException extends ApiException {
    /**
     * Fixes the serialized form's version, since exceptions are Serializable.
     */
    private static final long serialVersionUID = -1870516804555150233L;
    public static final int NO_FILE_STATION_PERMISSION = 124;
    public static final int WEB_API_NOT_SUPPORT = 123;
    public static final int RELAY_ERR_DISABLED = 125;
    /**
     * These negative custom codes sit below ApiException's range of -1 to -8, so the two sets do
     * not collide.
     */
    public static final int CUSTOM_PHOTO_BACKUP_NOT_SUPPORTED = -100;
    public static final int CUSTOM_PACKAGE_NOT_FOUND = -101;

    public static final int WEBAPI_AUTH_ERR_ACC_PASS_ERR = 400;
    public static final int WEBAPI_AUTH_ERR_ACCOUNT_DISABLED = 401;
    public static final int WEBAPI_AUTH_ERR_NO_PRIVILEGE = 402;
    public static final int WEBAPI_AUTH_ERR_OTP_REQUIRE = 403;
    public static final int WEBAPI_AUTH_ERR_OTP_INVALID = 404;
    public static final int WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID = 405;
    public static final int WEBAPI_AUTH_ERR_OTP_ENFORCED = 406;
    public static final int WEBAPI_AUTH_ERR_AUTO_BLOCK_MAX_TRIES = 407;

    public static final int WEBAPI_AUTH_ERR_PWD_EXPIRED_CANT_CHANGE = 408;
    public static final int WEBAPI_AUTH_ERR_PWD_EXPIRED = 409;
    public static final int WEBAPI_AUTH_ERR_PWD_MUST_CHANGE = 410;
    public static final int WEBAPI_AUTH_ERR_ACC_LOCKED = 411;


    /**
     * Meaningful only after getErrorString has run. That method resets the flag to true at the
     * start, and only its default branch clears it.
     */
    private boolean mIsKnownError = true;

    public ApiLoginException(int errorCode) {
        super(errorCode);
    }

    public ApiLoginException(int error, Object[] additional) {
        super(error, additional);
    }

    /**
     * Discards the returned string and keeps only the flag it sets. Each call therefore needs
     * App.getContext() to be available and does a resource lookup.
     */
    public boolean isKnownError() {
        getErrorString();
        return mIsKnownError;
    }

    /**
     * Several codes share one message: 408 and 409 both give the password-expired text, and 402
     * and 124 both give the no-privilege text.
     */
    public String getErrorString() {
        mIsKnownError = true;
        Resources res = App.getContext().getResources();
        switch (mErrorCode) {
            case WEBAPI_AUTH_ERR_ACC_PASS_ERR:
                return res.getString(R.string.login_error_account);
            case WEBAPI_AUTH_ERR_ACCOUNT_DISABLED:
                return res.getString(R.string.desc_account_disabled);
            case WEBAPI_AUTH_ERR_PWD_EXPIRED_CANT_CHANGE:
                return res.getString(R.string.error_pwd_expired);
            case WEBAPI_AUTH_ERR_PWD_EXPIRED:
                return res.getString(R.string.error_pwd_expired);
            case WEBAPI_AUTH_ERR_PWD_MUST_CHANGE:
                return res.getString(R.string.error_pwd_must_change);
            case WEBAPI_AUTH_ERR_ACC_LOCKED:
                return res.getString(R.string.error_account_locked);
            case WEBAPI_AUTH_ERR_OTP_REQUIRE:
                return res.getString(R.string.error__login__otp_required__action);
            case WEBAPI_AUTH_ERR_OTP_INVALID:
                return res.getString(R.string.error_otp_incorrect);
            case WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID:
                return res.getString(R.string.error_auth_port_invalid);
            case WEBAPI_AUTH_ERR_OTP_ENFORCED:
                return res.getString(R.string.error_otp_enforced);
            case WEBAPI_AUTH_ERR_AUTO_BLOCK_MAX_TRIES:
                return res.getString(R.string.error_max_tries);
            case RELAY_ERR_DISABLED:
                return res.getString(R.string.error_tunnel_disabled);
            case WEBAPI_AUTH_ERR_NO_PRIVILEGE:
            case NO_FILE_STATION_PERMISSION:
                return res.getString(R.string.error_noprivilege);
            case CUSTOM_PACKAGE_NOT_FOUND:
                // Replaces every "{APP_NAME}" placeholder in the message with the app's name.
                String appName = res.getString(R.string.app_name);
                String errorMsg = res.getString(R.string.error_package_not_found);
                return errorMsg.replace("{APP_NAME}", appName);
            // Any unlisted code ends up here, including inherited ApiException codes such as 105.
            // For example, 105 returns the generic connect-fail string and marks the error as
            // unknown.
            default:
                mIsKnownError = false;
                return res.getString(R.string.error_connect_fail);
        }
    }

    /**
     * True for 403 (OTP required) and 404 (OTP invalid), so both a missing and a rejected one-time
     * password count.
     */
    public boolean needOtp() {
        return mErrorCode == WEBAPI_AUTH_ERR_OTP_REQUIRE || mErrorCode == WEBAPI_AUTH_ERR_OTP_INVALID;
    }
}

/*
 * Unchecked exception that carries an integer error code and an optional array of extra values.
 * The constants group the codes as 0 for success, negative values for connection and relay
 * problems, and positive values for web API errors. The static helpers turn a code into a
 * permission check or an upload error message. Subclasses read the protected code field directly.
 */
package com.zalvono.moments.network;

import android.content.Context;

import com.zalvono.moments.R;

public class ApiException extends RuntimeException {
    public static final int SUCCESS = 0;
    public static final int UNKNOWN = 1;
    public static final int WEBAPI_ERROR = 2;
    public static final int NO_CONNECTIVITY = -1;
    public static final int FAILED_CONNECTION = -2;
    public static final int SSL_NOT_TRUSTED = -3;
    public static final int CERTIFICATE_FINGERPRINT = -4; /* Certificate fingerprint changed */
    public static final int RELAY_EXCEPTION = -5;       /* Relay exception */
    public static final int LOGIN_RESPONSE_INCORRECT = -6;/* login response is incorrect */
    public static final int DESTINATION_NOT_FOUND = -7;
    public static final int SESSION_TIMEOUT = -8;

    public static final int WEBAPI_NO_SUCH_API = 102;
    public static final int WEBAPI_NO_PERMISSION = 105;
    public static final int CORE_SID_NOT_FOUND = 119;
    public static final int WEBAPI_NO_APP_PRIVILEGE = 160;

    public static final int WEBAPI_DIFF_DB_UPGRADING = 600;
    public static final int WEBAPI_ACCOUNT_DISABLED = 603;
    public static final int WEBAPI_HOME_FOLDER_DISABLED = 602;
    public static final int WEBAPI_UPLOAD_SPACE_NOTE_ENOUGH = 604;
    public static final int WEBAPI_UPLOAD_FORMAT_UNSUPPORTED = 620;
    public static final int WEBAPI_DIFF_OUT_OF_SYNC = 700;
    public static final int WEBAPI_NO_SHARE_LIB_PERMISSION = 801;

    /**
     * Starts as SUCCESS, but both constructors overwrite it. It is protected so that subclasses
     * can switch on it.
     */
    protected int mErrorCode = SUCCESS;
    /**
     * Stays null when the single-argument constructor is used. getAdditional returns this same
     * array reference.
     */
    private Object[] additional;

    public int getErrorCode() {
        return mErrorCode;
    }

    public Object[] getAdditional() {
        return additional;
    }

    public ApiException(int error, Object[] additional) {
        mErrorCode = error;
        this.additional = additional;
    }

    public ApiException(int error) {
        this(error, null);
    }

    public boolean isNoPermissionError() {
        return isNoPermissionError(mErrorCode);
    }

    /**
     * Exactly three codes count as permission failures: 105, 119 and 160. Any other code returns
     * false; for example, 102 (no such API) does.
     */
    public static boolean isNoPermissionError(int errorCode) {
        switch (errorCode) {
            case WEBAPI_NO_PERMISSION:
            case CORE_SID_NOT_FOUND:
            case WEBAPI_NO_APP_PRIVILEGE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only SSL_NOT_TRUSTED and 604 get specific messages. Every other code, including SUCCESS and
     * 620, yields the unknown-error string.
     */
    public static String interpretUploadErrorCode(Context context, int errorCode) {
        String msg = "";
        switch (errorCode) {
            case SSL_NOT_TRUSTED:
                msg = context.getString(R.string.error_ssl);
                break;
            case WEBAPI_UPLOAD_SPACE_NOTE_ENOUGH: //604
                msg = context.getString(R.string.error_space_not_enough);
                break;
            default:
                msg = context.getString(R.string.error_unknown);
                break;
        }
        return msg;
    }

    /**
     * Shows only the code, for example "api exception: 604", and no message or cause.
     */
    @Override
    public String toString() {
        return "api exception: " + mErrorCode;
    }
}

/*
 * Turns any Throwable into a user-facing message string. Login exceptions use their own text, and
 * other API exceptions get code-based text. SSL failures get the SSL message. Everything else is
 * looked up by exact class in a fixed map of network exception types, and unmatched types fall
 * back to the generic system error.
 */
package com.zalvono.moments.network;

import android.content.Context;

import com.zalvono.moments.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExceptionInterpreter {

    /**
     * Lookup is by exact class, not by subclass. For example, java.net.NoRouteToHostException, a
     * SocketException subclass, is not a key and gets the default. The two SSL entries are never
     * reached through interpretException, whose instanceof checks handle SSL types first.
     */
    private static final Map<Class<?>, Integer> exceptionMap = Collections.unmodifiableMap(new HashMap<Class<?>, Integer>() {
        private static final long serialVersionUID = -4206573364401739115L;
        {
            put(java.net.ConnectException.class, R.string.error_network_not_available);
            put(java.net.SocketTimeoutException.class, R.string.error_timeout);
            put(java.net.SocketException.class, R.string.error_network_not_available);
            put(java.net.UnknownHostException.class, R.string.error_network_not_available);
            put(android.accounts.NetworkErrorException.class, R.string.error_network_not_available);
            put(java.io.IOException.class, R.string.error_network_not_available);
            put(com.zalvono.sylib.syhttp3.relay.RelayException.class, R.string.error_tunnel_disabled);
            put(javax.net.ssl.SSLPeerUnverifiedException.class, R.string.error_certificate_is_replaced);
            put(javax.net.ssl.SSLException.class, R.string.error_ssl);
        }
    });

    public static String interpretException(Context context, Throwable throwable) {
        // This default is computed before branching, but the two API branches return early and
        // never use it.
        String errmsg = context.getString(R.string.error_system);
        // ApiLoginException must be checked before ApiException because it is a subclass. With the
        // order reversed, login errors would get web API code text instead.
        if (throwable instanceof ApiLoginException) {
            return ((ApiLoginException) throwable).getErrorString();
        } else if (throwable instanceof ApiException) {
            return interpretWebApiErrorException(context, (ApiException) throwable);
        } else if (throwable instanceof javax.net.ssl.SSLPeerUnverifiedException){
            errmsg  = context.getString(R.string.error_ssl);
        } else if (throwable instanceof javax.net.ssl.SSLException){
            errmsg  = context.getString(R.string.error_ssl);
        } else {
            int resId = getResIdForConnectionException(context, throwable, R.string.error_system);
            errmsg = context.getString(resId);
        }
        return errmsg;
    }

    /**
     * Permission codes (105, 119, 160) are checked first, then the specific codes 603, 602 and
     * 600. Code 801 gives an empty string. Any other code is formatted with its number; for
     * example, 604 fills error_with_code with 604.
     */
    protected static String interpretWebApiErrorException(Context context, ApiException exception) {
        String errmsg = "";
        if (exception.isNoPermissionError()) {
            errmsg  = context.getString(R.string.error_noprivilege);
        } else if (exception.getErrorCode() == ApiException.WEBAPI_ACCOUNT_DISABLED) {
            errmsg = context.getString(R.string.desc_account_disabled);
        } else if (exception.getErrorCode() == ApiException.WEBAPI_HOME_FOLDER_DISABLED){
            // 602: home folder disabled
            errmsg  = context.getString(R.string.homes_disabled);
        } else if (exception.getErrorCode() == ApiException.WEBAPI_ACCOUNT_DISABLED){
            errmsg = context.getString(R.string.desc_account_disabled);
        } else if (exception.getErrorCode() == ApiException.WEBAPI_DIFF_DB_UPGRADING) {
            errmsg = context.getString(R.string.str_database_upgrading);
        } else if (exception.getErrorCode() == ApiException.WEBAPI_NO_SHARE_LIB_PERMISSION) {
            return "";
        } else {
            errmsg = context.getString(R.string.error_with_code, exception.getErrorCode());
        }
        return errmsg;
    }

    /**
     * Returns a string resource id rather than text. A throwable whose class is not a key returns
     * defValue.
     */
    protected final static int getResIdForConnectionException(Context context, Throwable exc,
                                                            int defValue) {
        final Class<?> c = exc.getClass();
        if (exceptionMap.containsKey(c))
            return exceptionMap.get(c);
        return defValue;
    }
}

/*
 * Adds one header per request, replacing any User-Agent already set. The string is built on first
 * use and kept for the life of the instance, so the context must be set before the first request;
 * without a context both package and version read "unknown".
 */
package com.zalvono.sylib.syhttp3.interceptors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalvono.sylib.syhttp3.SyHttpClient;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sets the User-Agent header to "package/version (Android release; model)", built from the
 * context given to SyHttpClient.setContext.
 */
public class UserAgentInterceptor implements Interceptor {
    private String mUserAgent;

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", getUserAgent()).build());
    }

    private String getUserAgent() {
        if (mUserAgent == null) {
            String app = "unknown";
            String version = "unknown";
            Context context = SyHttpClient.getContext();
            if (context != null) {
                app = context.getPackageName();
                try {
                    // A null versionName appears as "null" in the string, since Java string
                    // concatenation writes null that way.
                    version = context.getPackageManager().getPackageInfo(app, 0).versionName;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            mUserAgent = app + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return mUserAgent;
    }
}

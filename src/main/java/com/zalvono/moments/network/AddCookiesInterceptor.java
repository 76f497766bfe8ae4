/*
 * OkHttp interceptor that reads the cookies stored for each request's URI in the shared
 * ConnectionManager cookie store and adds them to the outgoing request as one Cookie header.
 */
package com.zalvono.moments.network;

import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddCookiesInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        CookieStore cookieStore = ConnectionManager.getInstance().getCookieStore();
        List<HttpCookie> cookies = cookieStore.get(chain.request().url().uri());

        // When the store has no cookies for this URI, the request goes out unchanged. Otherwise
        // each cookie's toString form is joined with "; ". For example, version-0 cookies a=1 and
        // b=2 become the header "a=1; b=2".
        if (cookies.size() > 0) {
            List<String> cookieList = new ArrayList<>();
            for (HttpCookie cookie : cookies) {
                cookieList.add(cookie.toString());
            }
            builder.addHeader("Cookie", TextUtils.join("; ", cookieList));
        }

        return chain.proceed(builder.build());
    }
}

package com.zalvono.moments.network;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The address the user typed on the login page, turned into the base URLs to probe. A scheme in the
 * address overrides the https box. Without an explicit port the default port (5000 or 5001) is
 * tried first and the scheme's standard port second.
 */
public class ConnectData {
    private static final int DEFAULT_HTTP_PORT = 5000;
    private static final int DEFAULT_HTTPS_PORT = 5001;

    private final String mAddress;
    private final boolean mIsHttps;

    public ConnectData(String address, boolean isHttps) {
        mAddress = address;
        mIsHttps = isHttps;
    }

    public List<URL> getPossibleUrlList() {
        String address = mAddress;
        boolean isHttps = mIsHttps;
        if (address.regionMatches(true, 0, "https://", 0, 8)) {
            isHttps = true;
            address = address.substring(8);
        } else if (address.regionMatches(true, 0, "http://", 0, 7)) {
            isHttps = false;
            address = address.substring(7);
        }
        // The base URL must not end in a slash
        while (address.endsWith("/")) {
            // Every trailing slash goes, so "nas//" becomes "nas".
            address = address.substring(0, address.length() - 1);
        }
        String scheme = isHttps ? "https" : "http";
        List<URL> urls = new ArrayList<>();
        try {
            URL url = new URL(scheme + "://" + address);
            if (url.getPort() != -1) {
                urls.add(url);
            } else {
                int port = isHttps ? DEFAULT_HTTPS_PORT : DEFAULT_HTTP_PORT;
                // getFile keeps any path and query after the host.
                urls.add(new URL(scheme, url.getHost(), port, url.getFile()));
                urls.add(url);
            }
        } catch (MalformedURLException e) {
            // A malformed address reaches the caller as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return urls;
    }
}

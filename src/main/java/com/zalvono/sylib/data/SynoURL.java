package com.zalvono.sylib.data;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A server address as a user types it: the scheme may be left out, in which case http is assumed.
 */
public class SynoURL {
    private final URL mURL;

    public SynoURL(String address) throws MalformedURLException {
        if (address == null) {
            throw new MalformedURLException("address == null");
        }
        String trimmed = address.trim();
        mURL = new URL(trimmed.contains("://") ? trimmed : "http://" + trimmed);
    }

    public String getHost() {
        return mURL.getHost();
    }
}

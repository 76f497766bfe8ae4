package com.zalvono.sylib.syhttp3.relay;

import java.net.URL;

/**
 * An address that answered a ping, with the RelayRecord connectivity kind it was reached by.
 */
public class RelayResult {
    /**
     * From ServicePing this is the base URL with path "/", without the ping path.
     */
    private final URL mURL;
    private final int mConnectivity;

    public RelayResult(URL url, int connectivity) {
        mURL = url;
        mConnectivity = connectivity;
    }

    public URL getURL() {
        return mURL;
    }

    public int getConnectivity() {
        return mConnectivity;
    }
}

package com.zalvono.sylib.syhttp3.relay;

import java.net.URL;
import java.util.List;

/**
 * Where a QuickConnect ID was last found: the base URL to send requests to, how it was reached,
 * and the certificate fingerprints the server is expected to show.
 */
public class RelayRecord {
    /**
     * Connectivity kinds for mConnectivity. Nothing here checks that a passed value is one of
     * them.
     */
    public static final int CONNECTIVITY_LAN = 1;
    public static final int CONNECTIVITY_LAN_IPV6 = 2;
    public static final int CONNECTIVITY_FQDN = 3;
    public static final int CONNECTIVITY_DDNS = 4;
    public static final int CONNECTIVITY_WAN = 5;
    public static final int CONNECTIVITY_HOLE_PUNCH = 6;
    public static final int CONNECTIVITY_TUNNEL = 7;

    private final RelayRecordKey mKey;
    private final URL mRealURL;
    private final int mConnectivity;
    private final List<String> mDSExpectedFingerPrints;

    public RelayRecord(RelayRecordKey key, URL realURL, int connectivity, List<String> dsExpectedFingerPrints) {
        mKey = key;
        mRealURL = realURL;
        mConnectivity = connectivity;
        // The list is kept as passed, not copied, so later changes by the caller show through
        // getDSExpectedFingerPrints.
        mDSExpectedFingerPrints = dsExpectedFingerPrints;
    }

    public RelayRecordKey getKey() {
        return mKey;
    }

    /**
     * May be null; getRealURL then leaves the URL as it was.
     */
    public URL getRealURL() {
        return mRealURL;
    }

    public int getConnectivity() {
        return mConnectivity;
    }

    /**
     * Lower-case SHA-256 hex strings without separators; may be null.
     */
    public List<String> getDSExpectedFingerPrints() {
        return mDSExpectedFingerPrints;
    }
}

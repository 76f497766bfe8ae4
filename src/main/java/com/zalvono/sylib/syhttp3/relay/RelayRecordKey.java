package com.zalvono.sylib.syhttp3.relay;

import android.content.Context;

import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.util.Locale;
import java.util.Objects;

/**
 * Names one relay record: a QuickConnect ID (case does not matter), the app whose relay info is
 * used, and http or https.
 */
public final class RelayRecordKey {
    private final String mServerId;
    private final String mPackageName;
    private final boolean mIsHttps;

    private RelayRecordKey(String serverId, String packageName, boolean isHttps) {
        // Lower-cased once here, so equals and hashCode match IDs given in any case. The fixed
        // locale stops a Turkish default from turning "I" into a dotless i. A null serverId throws
        // NullPointerException.
        mServerId = serverId.toLowerCase(Locale.ENGLISH);
        mPackageName = packageName;
        mIsHttps = isHttps;
    }

    /**
     * Keeps isHttps as given. Without https relay info, this key can differ from the one
     * getRealURL builds for the same ID.
     */
    public static RelayRecordKey getInstance(Context context, String serverId, boolean isHttps) {
        return new RelayRecordKey(serverId, context.getPackageName(), isHttps);
    }

    /**
     * Uses the context given to SyHttpClient.setContext; https is kept only when that app added
     * relay info for https, otherwise the key is for http.
     */
    public static RelayRecordKey getInstanceWithCorrectHttps(String serverId, boolean isHttps) {
        String packageName = SyHttpClient.getContext().getPackageName();
        boolean https = isHttps && RelayUtil.getRelayInfo(packageName, "https") != null;
        return new RelayRecordKey(serverId, packageName, https);
    }

    public String getServerId() {
        return mServerId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isHttps() {
        return mIsHttps;
    }

    public String getProtocol() {
        return mIsHttps ? "https" : "http";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RelayRecordKey)) {
            return false;
        }
        RelayRecordKey other = (RelayRecordKey) o;
        // Must compare the same three fields that hashCode hashes, since these keys index a
        // ConcurrentHashMap in RelayUtil.
        return mIsHttps == other.mIsHttps && mServerId.equals(other.mServerId) && mPackageName.equals(other.mPackageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mServerId, mPackageName, mIsHttps);
    }

    @Override
    public String toString() {
        // For example "pkg/https/abc".
        return mPackageName + "/" + getProtocol() + "/" + mServerId;
    }
}

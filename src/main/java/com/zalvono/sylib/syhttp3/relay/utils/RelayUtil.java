package com.zalvono.sylib.syhttp3.relay.utils;

import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

/**
 * Holds each app's relay info (the services to look up and the path each answers pings on) and
 * the relay records resolved in this process.
 */
public class RelayUtil {
    /**
     * A QuickConnect ID is a single label: a letter, then letters, digits or hyphens.
     */
    private static final Pattern QUICK_CONNECT_ID = Pattern.compile("^[a-zA-Z][a-zA-Z0-9-]*$");

    /**
     * Keyed "packageName|protocol". ConcurrentHashMap rejects null keys and values with
     * NullPointerException.
     */
    private static final Map<String, RelayInfo> sRelayInfos = new ConcurrentHashMap<>();
    /**
     * One record per ID, app and protocol; a newer record replaces the older one.
     */
    private static final Map<RelayRecordKey, RelayRecord> sRecords = new ConcurrentHashMap<>();

    public static class RelayInfo {
        private final String[] mServiceIds;
        private final String[] mPingPongPaths;

        RelayInfo(String[] serviceIds, String[] pingPongPaths) {
            mServiceIds = serviceIds;
            mPingPongPaths = pingPongPaths;
        }

        /**
         * Tried in order when resolving.
         */
        public String[] getServiceIds() {
            return mServiceIds;
        }

        /**
         * The ping path of the service at the same index; the last path serves any later ids.
         */
        public String getPingPongPath(int index) {
            // Clamped: with two paths, index 5 uses the second. An empty array makes the index -1
            // and throws ArrayIndexOutOfBoundsException.
            return mPingPongPaths[Math.min(index, mPingPongPaths.length - 1)];
        }
    }

    /**
     * protocol is "http" or "https"; pingPongPaths must not be empty.
     */
    public static void addRelayInfo(String packageName, String protocol, String[] serviceIds, String[] pingPongPaths) {
        // Replaces earlier info for the same app and protocol. The arrays are kept as passed, not
        // copied.
        sRelayInfos.put(packageName + "|" + protocol, new RelayInfo(serviceIds, pingPongPaths));
    }

    public static RelayInfo getRelayInfo(String packageName, String protocol) {
        return sRelayInfos.get(packageName + "|" + protocol);
    }

    public static RelayRecord getRelayRecord(RelayRecordKey key) {
        return sRecords.get(key);
    }

    public static void setRelayRecord(RelayRecord record) {
        sRecords.put(record.getKey(), record);
    }

    public static void clearRelayRecord(RelayRecordKey key) {
        sRecords.remove(key);
    }

    public static void clearAllRelayRecords() {
        sRecords.clear();
    }

    public static Map<RelayRecordKey, RelayRecord> getRelayRecords() {
        // A snapshot copy, so callers may iterate it while records are set or cleared.
        return new HashMap<>(sRecords);
    }

    public static boolean isQuickConnectId(String host) {
        // Dots and a leading digit fail the pattern, so domain names and IPv4 addresses are never
        // taken as IDs. "localhost" is excluded in any case.
        return host != null && QUICK_CONNECT_ID.matcher(host).matches()
                && !"localhost".equals(host.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The URL with a QuickConnect ID host replaced by the scheme, host and port of its relay
     * record; any other URL, or one with no record yet, is returned unchanged.
     */
    public static String getRealURL(String url, boolean isHttps) {
        // HttpUrl.parse returns null for malformed or non-http(s) URLs. Those, like null, come
        // back unchanged.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null || !isQuickConnectId(httpUrl.host())) {
            return url;
        }
        RelayRecord record = getRelayRecord(RelayRecordKey.getInstanceWithCorrectHttps(httpUrl.host(), isHttps));
        if (record == null || record.getRealURL() == null) {
            return url;
        }
        URL real = record.getRealURL();
        return httpUrl.newBuilder()
                .scheme(real.getProtocol())
                .host(real.getHost())
                .port(real.getPort() == -1 ? real.getDefaultPort() : real.getPort())
                .build().toString();
    }

    /**
     * The real URL for use outside this client, e.g. by a media player; with convertToHttp an
     * https URL is turned into http on httpPort.
     */
    public static String getExternalUrl(String url, boolean isHttps, boolean convertToHttp, int httpPort) {
        String realUrl = getRealURL(url, isHttps);
        HttpUrl httpUrl = realUrl == null ? null : HttpUrl.parse(realUrl);
        // Plain http URLs, and every URL when convertToHttp is false, are returned as getRealURL
        // gave them.
        if (httpUrl == null || !convertToHttp || !httpUrl.isHttps()) {
            return realUrl;
        }
        // httpPort must be 1 to 65535, or HttpUrl.Builder throws IllegalArgumentException.
        return httpUrl.newBuilder().scheme("http").port(httpPort).build().toString();
    }
}

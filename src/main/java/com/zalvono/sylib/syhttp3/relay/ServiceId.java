package com.zalvono.sylib.syhttp3.relay;

/**
 * Service ids name a server's service as registered with RelayUtil.addRelayInfo, e.g. "dsm" and
 * "dsm_https"; an id ending in "_https" is served over https.
 */
public class ServiceId {
    public static String getProtocol(String serviceId) {
        // The suffix check is case sensitive; null gives "http".
        return serviceId != null && serviceId.endsWith("_https") ? "https" : "http";
    }
}

package com.zalvono.sylib.syhttp3.relay.models;

import com.zalvono.sylib.syhttp3.relay.vos.ExternalVo;
import com.zalvono.sylib.syhttp3.relay.vos.IPv6Vo;

import java.util.List;

/**
 * The "server" part of a relay reply: the server's own id (which the QuickConnect ID stands for),
 * its host names, addresses and expected certificate fingerprints. Any field may be missing.
 */
public class ServerInfo {
    /**
     * Every getter returns null when the reply lacked that key.
     */
    private String serverID;
    private String ddns;
    private String fqdn;
    private ExternalVo external;
    private List<NetInterface> net_interfaces;
    private List<String> ds_expected_fingerprints;

    public static class NetInterface {
        private String ip;
        /**
         * One interface may list several IPv6 entries; the list itself may be null.
         */
        private List<IPv6Vo> ipv6;

        public String getIP() {
            return ip;
        }

        public List<IPv6Vo> getIPv6() {
            return ipv6;
        }
    }

    public String getServerId2() {
        return serverID;
    }

    public String getDdns() {
        return ddns;
    }

    public String getFqdn() {
        return fqdn;
    }

    public ExternalVo getExternal() {
        return external;
    }

    public List<NetInterface> getInterfaces() {
        return net_interfaces;
    }

    public List<String> getDSExpectedFingerPrints() {
        return ds_expected_fingerprints;
    }
}

/*
 * Read-only holder for a single ip string, returned by getIP.
 */
package com.zalvono.sylib.syhttp3.relay.vos;

public class ExternalVo {
    private String ip;
    public String getIP() {
        return ip;
    }
}

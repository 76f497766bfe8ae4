/*
 * Read-only holder for two strings, relay_region and control_host, exposed through camelCase
 * getters.
 */
package com.zalvono.sylib.syhttp3.relay.vos;

public class EnvVo {
    private String relay_region;
    private String control_host;

    public String getRelayRegion() {
        return relay_region;
    }

    public String getControlHost() {
        return control_host;
    }
}

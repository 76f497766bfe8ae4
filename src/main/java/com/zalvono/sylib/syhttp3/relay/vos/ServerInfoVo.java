package com.zalvono.sylib.syhttp3.relay.vos;

import com.zalvono.sylib.syhttp3.relay.models.ServerInfo;
import com.zalvono.sylib.syhttp3.relay.models.ServiceInfo;

/**
 * Reply to get_server_info and request_tunnel; env names the control host that serves the
 * server's region.
 */
public class ServerInfoVo extends BasicVo {
    /**
     * Each part is null when the reply lacks it, so check before use.
     */
    private ServerInfo server;
    private ServiceInfo service;
    private EnvVo env;

    public ServerInfo getServer() {
        return server;
    }

    public ServiceInfo getService() {
        return service;
    }

    public EnvVo getEnv() {
        return env;
    }
}

package com.zalvono.sylib.syhttp3.relay.models;

/**
 * The "service" part of a relay reply: the ports the service listens on inside (port) and outside
 * (ext_port, 0 when not forwarded) the server's network, and, in a tunnel reply, the relay that
 * carries the tunnel.
 */
public class ServiceInfo {
    /**
     * Missing numeric keys read as 0. Outside a tunnel reply, relay_ip is null and relay_port is
     * 0.
     */
    private int port;
    private int ext_port;
    private String relay_ip;
    private int relay_port;

    public int getPort() {
        return port;
    }

    public int getExtPort() {
        return ext_port;
    }

    public String getRelayAddress() {
        return relay_ip;
    }

    public int getRelayPort() {
        return relay_port;
    }
}

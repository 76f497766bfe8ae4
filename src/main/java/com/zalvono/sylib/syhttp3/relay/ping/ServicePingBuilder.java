/*
 * Gives every ServicePing it creates the same OkHttpClient.
 */
package com.zalvono.sylib.syhttp3.relay.ping;

import okhttp3.OkHttpClient;

/**
 * Makes ServicePings that share one HTTP client.
 */
public class ServicePingBuilder {
    private final OkHttpClient mClient;

    public ServicePingBuilder(OkHttpClient client) {
        mClient = client;
    }

    /**
     * ServicePing's constructor is package-private, so code outside this package creates pingers
     * here.
     */
    public ServicePing generateServicePinger(String serviceId, String serverId2, String pingPongPath) {
        return new ServicePing(mClient, serviceId, serverId2, pingPongPath);
    }
}

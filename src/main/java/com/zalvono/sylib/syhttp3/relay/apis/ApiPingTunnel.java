/*
 * Pings one service through its relay on a single-thread pool and returns the outcome as a
 * RelayResult. The constructor only stores its arguments, and call checks them, asks the builder
 * for a pinger, submits that pinger's task and blocks until it completes. On success the URL and
 * connectivity are copied into a new RelayResult. Any failure, or a null result, is logged and
 * yields null.
 */
package com.zalvono.sylib.syhttp3.relay.apis;

import android.text.TextUtils;
import android.util.Log;

import com.zalvono.sylib.syhttp3.relay.RelayResult;
import com.zalvono.sylib.syhttp3.relay.ServiceId;
import com.zalvono.sylib.syhttp3.relay.models.ServerInfo;
import com.zalvono.sylib.syhttp3.relay.models.ServiceInfo;
import com.zalvono.sylib.syhttp3.relay.ping.ServicePing;
import com.zalvono.sylib.syhttp3.relay.ping.ServicePingBuilder;
import com.zalvono.sylib.syhttp3.relay.utils.RelayExecutors;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ApiPingTunnel {
    private static final String TAG = "ApiPingTunnel";

    private final ServerInfo mServerInfo;
    private final ServiceInfo mServiceInfo;
    private final String mServiceId;
    private final String mPingPongPath;

    public ApiPingTunnel(ServerInfo serverInfo, ServiceInfo serviceInfo, String serviceId, String pingPongPath) {
        this.mServerInfo = serverInfo;
        this.mServiceInfo = serviceInfo;
        this.mServiceId = serviceId;
        this.mPingPongPath = pingPongPath;
    }

    /**
     * Argument checks throw IllegalArgumentException to the caller and are not caught below.
     */
    public RelayResult call(ServicePingBuilder servicePingBuilder) {
        if (mServiceInfo == null) {
            throw new IllegalArgumentException("serviceInfo == null");
        }
        if (TextUtils.isEmpty(mServiceId)) {
            throw new IllegalArgumentException("serviceId is empty");
        }
        if (TextUtils.isEmpty(mPingPongPath)) {
            throw new IllegalArgumentException("pingPongPath is empty");
        }

        RelayResult relayResult = null;
        final String serverId2 = mServerInfo.getServerId2();
        ServicePing servicePing = servicePingBuilder.generateServicePinger(mServiceId, serverId2, mPingPongPath);
        // A one-thread pool runs the single ping task; the finally block shuts it down on every
        // path.
        ExecutorService executorService = RelayExecutors.newFixedThreadPool(TAG, 1);
        try {
            CompletionService<RelayResult> completionService = new ExecutorCompletionService<>(executorService);
            // Only one task is submitted, so the next take returns exactly this task's future.
            completionService.submit(servicePing.ping(ServiceId.getProtocol(mServiceId), mServiceInfo.getRelayAddress(), mServiceInfo.getRelayPort(), 7));
            try {
                // Blocks with no timeout until the ping finishes.
                Future<RelayResult> future = completionService.take();
                if (future != null) {
                    // A failure inside the task surfaces here as ExecutionException.
                    RelayResult result = future.get();
                    if (result != null) {
                        URL relayUrl = result.getURL();
                        int connectivity = result.getConnectivity();
                        executorService.shutdownNow();
                        relayResult = new RelayResult(relayUrl, connectivity);
                        return relayResult;
                    }
                }
            } catch (InterruptedException e) {
                String message = e.getMessage();
                Log.e(TAG, "InterruptedException: " + (message == null ? "" : message));
            } catch (ExecutionException e) {
                String message = e.getMessage();
                Log.e(TAG, "ExecutionException: " + (message == null ? "" : message));
            }
            // Reached on a null result or after a caught exception; the catch just below turns
            // this into a logged failure and a null return.
            throw new IOException("no successful tunnel ping");
        } catch (IOException e) {
            String message = e.getMessage();
            Log.e(TAG, "IOException: " + (message == null ? "" : message));
        } finally {
            executorService.shutdownNow();
        }
        // Still null here, because relayResult is only set just before the successful return.
        return relayResult;
    }
}

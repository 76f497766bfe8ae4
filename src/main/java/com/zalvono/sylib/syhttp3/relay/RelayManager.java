/*
 * resolve walks the app's service ids in order; each one asks the control server for the server's
 * info, races the direct addresses, then falls back to a tunnel, and the first answer becomes a
 * new RelayRecord. Errors from one service are kept and the next service is tried.
 * updateRecordFingerPrint and isReachable work on records RelayUtil has stored. All control
 * traffic uses one client with the default certificate checks; all pings use a second client built
 * to accept any certificate and host name.
 */
package com.zalvono.sylib.syhttp3.relay;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.zalvono.sylib.syhttp3.VerifyCertsManager;
import com.zalvono.sylib.syhttp3.relay.apis.ApiPingTunnel;
import com.zalvono.sylib.syhttp3.relay.models.ServerInfo;
import com.zalvono.sylib.syhttp3.relay.models.ServiceInfo;
import com.zalvono.sylib.syhttp3.relay.ping.ServicePing;
import com.zalvono.sylib.syhttp3.relay.ping.ServicePingBuilder;
import com.zalvono.sylib.syhttp3.relay.utils.RelayExecutors;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.syhttp3.relay.vos.Errno;
import com.zalvono.sylib.syhttp3.relay.vos.IPv6Vo;
import com.zalvono.sylib.syhttp3.relay.vos.ServerInfoVo;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Resolves a QuickConnect ID. For each service of the app's relay info, the control server is
 * asked for the server's info (get_server_info); its LAN addresses, host names and external
 * address are pinged together and the first to answer wins. When none answers, a tunnel is
 * requested (request_tunnel) from the control host of the server's region and pinged through the
 * relay. Pings accept any certificate, since the server proves itself by its ping reply.
 */
public class RelayManager {
    /**
     * Passed to RelayExecutors when the ping pool is created.
     */
    private static final String TAG = "RelayManager";
    /**
     * Base URL of the global control server; the setting (system property) relay.control.url
     * points it elsewhere, e.g. at the relay service's stand-in.
     */
    static final String GLOBAL_CONTROL_URL = "https://global.relay.vendor.example";
    /**
     * Appended to whichever control base URL is used, global or regional.
     */
    private static final String CONTROL_PATH = "/serv";
    /**
     * One shared budget for waiting on all direct pings of a service, not a limit per address.
     */
    private static final long PING_TIMEOUT_SEC = 10;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static RelayManager sInstance;

    /**
     * Built with OkHttp's default trust settings, so control replies come only over verified
     * HTTPS.
     */
    private final OkHttpClient mControlClient;
    private final ServicePingBuilder mPingBuilder;
    private final Gson mGson = new Gson();

    public static synchronized RelayManager getInstance() {
        if (sInstance == null) {
            sInstance = new RelayManager();
        }
        return sInstance;
    }

    private RelayManager() {
        mControlClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // Each ping connection may take up to 5 seconds to connect and 5 more to read.
        OkHttpClient.Builder pingClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .hostnameVerifier((hostname, session) -> true);
        try {
            X509TrustManager trustAll = VerifyCertsManager.getInstance(false);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            pingClient.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // One builder holds the ping client, so all pingers share its connection pool.
        mPingBuilder = new ServicePingBuilder(pingClient.build());
    }

    /**
     * Returns a new record for the key; it is not stored. Throws RelayException when the app has
     * no relay info, the control server reports an error, or no address answers.
     */
    public RelayRecord resolve(RelayRecordKey key) throws IOException {
        RelayUtil.RelayInfo info = getRelayInfo(key);
        String[] serviceIds = info.getServiceIds();
        // Kept as the error when no service throws; any exception replaces it, so the error thrown
        // is the last one caught. With two services where the first gets HTTP 500 and the second
        // finds no answer without throwing, the HTTP 500 error is thrown.
        IOException lastError = new RelayException(Errno.RELAY_ERR_NOT_FOUND, "no address of " + key.getServerId() + " answered");
        for (int i = 0; i < serviceIds.length; i++) {
            String serviceId = serviceIds[i];
            // The ping path is taken by the same index as the service id.
            String pingPongPath = info.getPingPongPath(i);
            try {
                ServerInfoVo reply = request(getGlobalControlUrl(), "get_server_info", key.getServerId(), serviceId);
                RelayResult result = pingDirect(reply, serviceId, pingPongPath);
                if (result == null) {
                    // The tunnel is asked for only when no direct address answered; its failure
                    // goes to the catch below and the next service is tried.
                    result = pingTunnel(reply, key.getServerId(), serviceId, pingPongPath);
                }
                if (result != null) {
                    // The address comes from the ping, the fingerprints from the get_server_info
                    // reply of the same service.
                    return new RelayRecord(key, result.getURL(), result.getConnectivity(), reply.getServer().getDSExpectedFingerPrints());
                }
            } catch (IOException e) {
                lastError = e;
            }
        }
        throw lastError;
    }

    /**
     * The stored record with fingerprints asked anew from the control server; resolves the key
     * when no record is stored.
     */
    public RelayRecord updateRecordFingerPrint(RelayRecordKey key) throws IOException {
        RelayRecord record = RelayUtil.getRelayRecord(key);
        if (record == null) {
            return resolve(key);
        }
        // Only the first service id is used here; address and connectivity are taken over from the
        // stored record unchanged.
        String serviceId = getRelayInfo(key).getServiceIds()[0];
        ServerInfoVo reply = request(getGlobalControlUrl(), "get_server_info", key.getServerId(), serviceId);
        return new RelayRecord(key, record.getRealURL(), record.getConnectivity(), reply.getServer().getDSExpectedFingerPrints());
    }

    /**
     * Whether the record's address still answers the ping path of the app's first service.
     */
    public boolean isReachable(RelayRecord record) {
        if (record.getRealURL() == null) {
            return false;
        }
        try {
            RelayUtil.RelayInfo info = getRelayInfo(record.getKey());
            URL url = record.getRealURL();
            // The pinger is built for the first service with null as its second argument, where
            // resolve passes the server's second id.
            ServicePing ping = mPingBuilder.generateServicePinger(info.getServiceIds()[0], null, info.getPingPongPath(0));
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            // The ping runs on the calling thread and blocks until it answers or the ping client's
            // timeouts end; any answer counts as reachable.
            return ping.ping(url.getProtocol(), url.getHost(), port, record.getConnectivity()).call() != null;
        } catch (Exception e) {
            // Any failure, including missing relay info, reads as unreachable.
            return false;
        }
    }

    private static String getGlobalControlUrl() {
        // The system property overrides the built-in global URL when set.
        return System.getProperty("relay.control.url", GLOBAL_CONTROL_URL);
    }

    private static RelayUtil.RelayInfo getRelayInfo(RelayRecordKey key) throws RelayException {
        RelayUtil.RelayInfo info = RelayUtil.getRelayInfo(key.getPackageName(), key.getProtocol());
        // An empty service list is treated like missing info, so later code may index the first
        // service id.
        if (info == null || info.getServiceIds().length == 0) {
            throw new RelayException(Errno.RELAY_ERR_INPUT, "no relay info for " + key);
        }
        return info;
    }

    /**
     * Sends one command to a control server (its base URL); the reply must carry errno 0 and a server part.
     */
    private ServerInfoVo request(String controlUrl, String command, String serverId, String serviceId) throws IOException {
        // The body is one JSON object with version 1, the command, the server id and the service
        // id, posted to the base URL plus CONTROL_PATH.
        JsonObject json = new JsonObject();
        json.addProperty("version", 1);
        json.addProperty("command", command);
        json.addProperty("serverID", serverId);
        json.addProperty("id", serviceId);
        Request request = new Request.Builder()
                .url(controlUrl + CONTROL_PATH)
                .post(RequestBody.create(JSON, json.toString()))
                .build();
        ServerInfoVo reply;
        // try-with-resources closes the response even when parsing throws.
        try (Response response = mControlClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body fails with the HTTP status code in the message.
            if (!response.isSuccessful() || body == null) {
                throw new IOException(command + " failed: HTTP " + response.code());
            }
            reply = mGson.fromJson(body.string(), ServerInfoVo.class);
        } catch (JsonSyntaxException e) {
            throw new IOException(command + " reply unreadable", e);
        }
        if (reply == null) {
            throw new IOException(command + " reply empty");
        }
        if (reply.getErrno() != Errno.RELAY_SUCCESS) {
            throw new RelayException(reply.getErrno(), command + " failed: " + reply.getErrinfo());
        }
        // Callers read reply.getServer() without a null check, which this guarantees.
        if (reply.getServer() == null) {
            throw new RelayException(Errno.RELAY_ERR_NO_SERVER_INFO, command + " returned no server info");
        }
        return reply;
    }

    private RelayResult pingDirect(ServerInfoVo reply, String serviceId, String pingPongPath) {
        ServerInfo server = reply.getServer();
        ServiceInfo service = reply.getService();
        // Without a service part there is no port, so null is returned and resolve tries a tunnel.
        if (service == null) {
            return null;
        }
        String protocol = ServiceId.getProtocol(serviceId);
        int lanPort = service.getPort();
        // External addresses use the external port when it is positive, otherwise the LAN port;
        // port 5001 with external port 0 gives 5001 for all of them.
        int wanPort = service.getExtPort() > 0 ? service.getExtPort() : service.getPort();
        ServicePing ping = mPingBuilder.generateServicePinger(serviceId, server.getServerId2(), pingPongPath);
        // At most four pings run at once; further addresses wait in the pool's queue and share the
        // same deadline.
        ExecutorService executor = RelayExecutors.newFixedThreadPool(TAG, 4);
        try {
            CompletionService<RelayResult> completion = new ExecutorCompletionService<>(executor);
            // Counts what was submitted, so the loop below takes exactly that many results.
            int tasks = 0;
            if (server.getInterfaces() != null) {
                for (ServerInfo.NetInterface netInterface : server.getInterfaces()) {
                    if (!TextUtils.isEmpty(netInterface.getIP())) {
                        completion.submit(ping.ping(protocol, netInterface.getIP(), lanPort, RelayRecord.CONNECTIVITY_LAN));
                        tasks++;
                    }
                    if (netInterface.getIPv6() != null) {
                        for (IPv6Vo ipv6 : netInterface.getIPv6()) {
                            // Only IPv6 addresses of global scope are pinged.
                            if ("global".equals(ipv6.getScope()) && !TextUtils.isEmpty(ipv6.getAddress())) {
                                completion.submit(ping.ping(protocol, ipv6.getAddress(), lanPort, RelayRecord.CONNECTIVITY_LAN_IPV6));
                                tasks++;
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(server.getFqdn())) {
                completion.submit(ping.ping(protocol, server.getFqdn(), wanPort, RelayRecord.CONNECTIVITY_FQDN));
                tasks++;
            }
            if (!TextUtils.isEmpty(server.getDdns())) {
                completion.submit(ping.ping(protocol, server.getDdns(), wanPort, RelayRecord.CONNECTIVITY_DDNS));
                tasks++;
            }
            if (server.getExternal() != null && !TextUtils.isEmpty(server.getExternal().getIP())) {
                completion.submit(ping.ping(protocol, server.getExternal().getIP(), wanPort, RelayRecord.CONNECTIVITY_WAN));
                tasks++;
            }
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(PING_TIMEOUT_SEC);
            for (int i = 0; i < tasks; i++) {
                // Each wait gets the time left until the shared deadline; once it has passed, poll
                // returns null at once if nothing is done, and waiting stops.
                Future<RelayResult> future = completion.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
                if (future == null) {
                    break;
                }
                try {
                    RelayResult result = future.get();
                    // A null result or a failed ping means that address gave no answer; the next
                    // one to finish is taken.
                    if (result != null) {
                        return result;
                    }
                } catch (ExecutionException ignored) {
                    // that address did not answer
                }
            }
            // Every submitted ping finished without an answer, or nothing was submitted.
            return null;
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
            return null;
        } finally {
            // Interrupts pings still running once a winner is found or time is up; their results
            // are discarded.
            executor.shutdownNow();
        }
    }

    private RelayResult pingTunnel(ServerInfoVo reply, String serverId, String serviceId, String pingPongPath) throws IOException {
        String controlUrl = reply.getEnv() != null && !TextUtils.isEmpty(reply.getEnv().getControlHost())
                ? "https://" + reply.getEnv().getControlHost() : getGlobalControlUrl();
        // A control error here throws and ends this service's attempt in resolve.
        ServerInfoVo tunnel = request(controlUrl, "request_tunnel", serverId, serviceId);
        ServiceInfo service = tunnel.getService();
        // A reply without a relay address cannot be pinged through and fails as a tunnel error.
        if (service == null || TextUtils.isEmpty(service.getRelayAddress())) {
            throw new RelayException(Errno.RELAY_ERR_TL_FAIL, "no tunnel for " + serverId);
        }
        return new ApiPingTunnel(tunnel.getServer(), service, serviceId, pingPongPath).call(mPingBuilder);
    }
}

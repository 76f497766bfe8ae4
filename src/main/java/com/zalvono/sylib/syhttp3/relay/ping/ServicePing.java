package com.zalvono.sylib.syhttp3.relay.ping;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvono.sylib.syhttp3.relay.RelayResult;
import com.zalvono.sylib.syhttp3.relay.vos.PingPongVo;
import com.zalvono.sylib.util.HashUtils;

import java.net.URL;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Pings one service of one server. An address answers when its ping path replies with success,
 * boot done, and an ezid equal to the MD5 hex of the server's id.
 */
public class ServicePing {
    private final OkHttpClient mClient;
    private final String mServiceId;
    private final String mServerId2;
    private final String mPingPongPath;

    ServicePing(OkHttpClient client, String serviceId, String serverId2, String pingPongPath) {
        mClient = client;
        mServiceId = serviceId;
        mServerId2 = serverId2;
        mPingPongPath = pingPongPath;
    }

    public String getServiceId() {
        return mServiceId;
    }

    /**
     * The task returns the base URL of the address with the given connectivity when it answers,
     * or null.
     */
    public Callable<RelayResult> ping(final String protocol, final String address, final int port, final int connectivity) {
        return () -> {
            // An IPv6 literal contains colons and must be bracketed in a URL, e.g. fe80::1 becomes
            // [fe80::1]. An address already bracketed is kept.
            String host = address.contains(":") && !address.startsWith("[") ? "[" + address + "]" : address;
            URL base = new URL(protocol, host, port, "/");
            // Resolved against the root "/", so a relative ping path like "webapi/ping" ends up as
            // "/webapi/ping".
            Request request = new Request.Builder().url(new URL(base, mPingPongPath)).build();
            // Closing the response frees the connection for other pings. Network errors from
            // execute and malformed JSON from Gson are thrown out of the task, not turned into
            // null.
            try (Response response = mClient.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return null;
                }
                PingPongVo vo = new Gson().fromJson(body.string(), PingPongVo.class);
                if (vo == null || !vo.isSuccess() || !vo.isBootDone()) {
                    return null;
                }
                // Skipped when no server id is known. The case of the hex digits is ignored.
                if (!TextUtils.isEmpty(mServerId2) && !HashUtils.getMD5Hash(mServerId2).equalsIgnoreCase(vo.getEzId())) {
                    return null;
                }
                return new RelayResult(base, connectivity);
            }
        };
    }
}

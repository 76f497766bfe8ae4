// Stand-in for the relay service that maps a relay (QuickConnect) ID to the address of its server: the control
// server's get_server_info, answered from the servers registered with it.
package com.zalvono.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on 127.0.0.1 at the given port; the app finds it through the setting relay.control.url
 * (http://127.0.0.1:port). POST /serv takes {"version","command","serverID","id"}, where serverID
 * is the relay ID and id the service ("dsm" or "dsm_https"). Tunnels are not relayed: other
 * commands answer errno 3 (no such API).
 */
public final class RelayServer {
    private static final int ERRNO_NO_SUCH_API = 3;
    private static final int ERRNO_NOT_FOUND = 4;
    private static final int ERRNO_INPUT = 9;

    private final HttpServer server;
    private final Map<String, PhotoServer> servers = new ConcurrentHashMap<>();

    private RelayServer(HttpServer server) {
        this.server = server;
        server.createContext("/serv", this::serve);
        server.start();
    }

    public static RelayServer start(int port) throws IOException {
        return new RelayServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    /** The server registers its relay ID (case does not matter). */
    public void register(String relayId, PhotoServer photoServer) {
        servers.put(relayId.toLowerCase(Locale.ENGLISH), photoServer);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            JsonObject request = new Gson().fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            String command = request.get("command").getAsString();
            reply.addProperty("version", 1);
            reply.addProperty("command", command);
            if (!"get_server_info".equals(command)) {
                reply.addProperty("errno", ERRNO_NO_SUCH_API);
            } else {
                PhotoServer photoServer = servers.get(request.get("serverID").getAsString().toLowerCase(Locale.ENGLISH));
                if (photoServer == null) {
                    reply.addProperty("errno", ERRNO_NOT_FOUND);
                    reply.addProperty("errinfo", "no such relay ID");
                } else {
                    JsonObject lan = new JsonObject();
                    lan.addProperty("ip", "127.0.0.1");
                    JsonArray interfaces = new JsonArray();
                    interfaces.add(lan);
                    JsonObject serverPart = new JsonObject();
                    serverPart.addProperty("serverID", photoServer.serverId());
                    serverPart.add("net_interfaces", interfaces);
                    JsonObject service = new JsonObject();
                    service.addProperty("port", photoServer.port());
                    service.addProperty("ext_port", 0);
                    reply.addProperty("errno", 0);
                    reply.add("server", serverPart);
                    reply.add("service", service);
                }
            }
        } catch (RuntimeException e) { // malformed JSON or a missing field
            reply.addProperty("errno", ERRNO_INPUT);
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

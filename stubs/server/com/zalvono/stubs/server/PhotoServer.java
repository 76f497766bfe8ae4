// Stand-in for the NAS photo server that the app talks to: the HTTP(S) front, the API table and the dispatch.
package com.zalvono.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PhotoServer {
    /** A failed call: the code goes into {"success":false,"error":{"code":..}}. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code) {
            super("error " + code);
            this.code = code;
        }
    }

    /** One call as the handlers see it: the merged query and form fields, and the session user. */
    static final class Call {
        final Map<String, String> params;
        final int version;
        final HttpExchange exchange;
        String account;
        /** Per-request extras beside the fields: the uploaded file, a binary reply. */
        Map<String, Object> attachments = new HashMap<>();

        Call(Map<String, String> params, int version, HttpExchange exchange) {
            this.params = params;
            this.version = version;
            this.exchange = exchange;
        }

        String param(String name) {
            return params.get(name);
        }
    }

    interface Method {
        JsonObject handle(Call call) throws ApiError;
    }

    /** One row of the API Info table, with the methods this server answers for it. */
    static final class Api {
        final String path;
        final int min;
        final int max;
        final boolean needsSession;
        final Map<String, Method> methods = new HashMap<>();

        Api(String path, int min, int max, boolean needsSession) {
            this.path = path;
            this.min = min;
            this.max = max;
            this.needsSession = needsSession;
        }

        Api on(String method, Method handler) {
            methods.put(method, handler);
            return this;
        }
    }

    static final int ERR_BAD_PARAM = 101;
    static final int ERR_NO_SUCH_API = 102;
    static final int ERR_NO_SUCH_METHOD = 103;
    static final int ERR_BAD_VERSION = 104;
    static final int ERR_NO_SESSION = 119;
    /** Prefix of the photo APIs that ApiName builds for the personal library. */
    static final String PREFIX = "SYNO.Photo.";
    private static final String BINARY_ATTRIBUTE = "reply.binary";

    /** A reply that bypasses the JSON envelope. */
    private static final class Binary {
        final byte[] body;
        final String type;
        final String fileName;

        Binary(byte[] body, String type, String fileName) {
            this.body = body;
            this.type = type;
            this.fileName = fileName;
        }
    }

    private final Map<String, Api> apis = new LinkedHashMap<>();
    private final Auth auth;
    private final UserData userData = new UserData();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** The server's own id, which the relay service reports and the ping path proves (as its MD5). */
    private final String serverId = UUID.randomUUID().toString().replace("-", "");

    private PhotoServer(HttpServer server, Path accountsFile, Path libraryDir) throws IOException {
        this.server = server;
        this.auth = new Auth(accountsFile);
        apis.put("SYNO.API.Info", new Api("query.cgi", 1, 1, false).on("query", this::query));
        apis.put("SYNO.API.Encryption", new Api("entry.cgi", 1, 1, false).on("getinfo", c -> auth.getInfo()));
        apis.put("SYNO.API.Auth", new Api("entry.cgi", 1, 6, false)
                .on("login", auth::login)
                .on("logout", auth::logout));
        apis.put("SYNO.Core.Desktop.Timeout", new Api("entry.cgi", 1, 1, true).on("check", c -> new JsonObject()));
        apis.put("SYNO.Personal.Profile", new Api("entry.cgi", 1, 2, true).on("get", userData::profile));
        apis.put("SYNO.Photo.Setting.User", new Api("entry.cgi", 1, 2, true)
                .on("get", userData::getSettings)
                .on("set", userData::setSettings));
        Library library = new Library(libraryDir);
        apis.put("SYNO.Photo.Discover.Status", new Api("entry.cgi", 1, 1, true)
                .on("get_unread", library.locked(c -> userData.getUnread(c, library.suggestions())))
                .on("clear_unread", library.locked(c -> userData.clearUnread(c, library.suggestions()))));
        Items.register(this, library);
        Groups.register(this, library);
        Albums.register(this, library, auth::accountNames);
        Upload.register(this, library);
        server.createContext("/webapi/", this::serve);
        server.createContext("/mo/sharing/", ex -> Albums.sharePage(ex, library));
        server.createContext("/webman/pingpong.cgi", this::pingPong);
        server.setExecutor(executor);
        server.start();
    }

    /** Adds an API row (path entry.cgi) and returns it for its methods. */
    Api api(String name, int min, int max, boolean needsSession) {
        Api api = new Api("entry.cgi", min, max, needsSession);
        apis.put(name, api);
        return api;
    }

    /** No valid session (nor passphrase): a presented but unknown session is marked as timed out, as in dispatch. */
    static ApiError noSession(Call call) {
        String cookies = String.valueOf(call.exchange.getRequestHeaders().get("Cookie"));
        if (call.param("_sid") != null || cookies.matches("(?s).*(^|[\\[;, ])id=.*")) {
            call.exchange.getResponseHeaders().add("x-request-error", "error_timeout");
        }
        return new ApiError(ERR_NO_SESSION);
    }

    /** Makes the call's reply these bytes instead of the JSON envelope (fileName: an attachment). */
    static void binary(Call call, byte[] body, String type, String fileName) {
        call.attachments.put(BINARY_ATTRIBUTE, new Binary(body, type, fileName));
    }

    /** With an empty library in a new temporary folder. */
    public static PhotoServer start(int port, Path accountsFile) throws IOException {
        return start(port, accountsFile, Files.createTempDirectory("photo-library"));
    }

    /** The images and videos under libraryDir (and its library.txt) are the library; uploads go there too. */
    public static PhotoServer start(int port, Path accountsFile, Path libraryDir) throws IOException {
        return new PhotoServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), accountsFile, libraryDir);
    }

    /** The same API over TLS, with a self-signed certificate for 127.0.0.1/localhost made at start. */
    public static PhotoServer startHttps(int port, Path accountsFile) throws IOException {
        return startHttps(port, accountsFile, Files.createTempDirectory("photo-library"));
    }

    public static PhotoServer startHttps(int port, Path accountsFile, Path libraryDir) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SelfSignedCert.sslContext()));
        return new PhotoServer(https, accountsFile, libraryDir);
    }

    public String serverId() {
        return serverId;
    }

    /** The relay client's ping: up and booted, with the MD5 hex of the server id as ezid. */
    private void pingPong(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        // Always true here: the stub has no start-up phase in which it could answer false.
        reply.addProperty("boot_done", true);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(serverId.getBytes(StandardCharsets.UTF_8));
            reply.addProperty("ezid", String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        String accounts = System.getProperty("server.accounts");
        if (accounts == null) {
            System.err.println("usage: java -Dserver.accounts=<file> [-Dserver.port=5000] [-Dserver.library=<dir>] " + PhotoServer.class.getName());
            System.exit(2);
        }
        String library = System.getProperty("server.library");
        Path libraryDir;
        if (library != null) {
            libraryDir = Paths.get(library);
        } else {
            libraryDir = Files.createTempDirectory("photo-library");
            Library.writeSample(libraryDir);
        }
        PhotoServer s = start(Integer.getInteger("server.port", 5000), Paths.get(accounts), libraryDir);
        System.out.println("photo server on http://127.0.0.1:" + s.port() + ", library " + libraryDir);
    }

    /** SYNO.API.Info query: the rows named in `query` ("all" or a comma list). */
    private JsonObject query(Call call) {
        String wanted = call.param("query");
        JsonObject data = new JsonObject();
        for (Map.Entry<String, Api> e : apis.entrySet()) {
            if (wanted == null || wanted.equals("all") || ("," + wanted + ",").contains("," + e.getKey() + ",")) {
                JsonObject row = new JsonObject();
                row.addProperty("path", e.getValue().path);
                row.addProperty("min", e.getValue().min);
                row.addProperty("max", e.getValue().max);
                data.add(e.getKey(), row);
            }
        }
        return data;
    }

    private void serve(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, Object> attachments = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("multipart/form-data") && contentType.contains("boundary=")) {
                String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
                attachments.put(Upload.FILE_ATTRIBUTE, Upload.parseMultipart(raw, boundary.split(";")[0].trim(), params));
            } else {
                parseForm(new String(raw, StandardCharsets.UTF_8), params);
            }
            reply.add("data", dispatch(ex, params, attachments));
            reply.addProperty("success", true);
            if (attachments.get(BINARY_ATTRIBUTE) != null) {
                sendBinary(ex, (Binary) attachments.get(BINARY_ATTRIBUTE));
                return;
            }
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            reply.addProperty("success", false);
            reply.add("error", error);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Bytes as they are; a `Range: bytes=a-b` request (players) gets that part. */
    private static void sendBinary(HttpExchange ex, Binary b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", b.type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (b.fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + b.fileName + "\";");
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = b.body.length - 1;
        int status = 200;
        if (range != null && range.matches("bytes=\\d*-\\d*") && b.body.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            from = r[0].isEmpty() ? Math.max(0, b.body.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
            to = r[0].isEmpty() || r[1].isEmpty() ? to : Math.min(to, Integer.parseInt(r[1]));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.body.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.body.length);
        }
        ex.sendResponseHeaders(status, to - from + 1 == 0 ? -1 : to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b.body, from, to - from + 1);
        }
    }

    private JsonObject dispatch(HttpExchange ex, Map<String, String> params, Map<String, Object> attachments) throws ApiError {
        String apiName = params.get("api");
        String method = params.get("method");
        if (method != null && method.length() >= 2 && method.startsWith("\"") && method.endsWith("\"")) {
            method = method.substring(1, method.length() - 1);
        }
        String version = params.get("version");
        if (apiName == null || method == null || version == null || !version.matches("\\d{1,9}")) {
            throw new ApiError(ERR_BAD_PARAM);
        }
        Api api = apis.get(apiName);
        String path = ex.getRequestURI().getPath().substring("/webapi/".length());
        if (api == null || !api.path.equals(path)) {
            throw new ApiError(ERR_NO_SUCH_API);
        }
        Method handler = api.methods.get(method);
        if (handler == null) {
            throw new ApiError(ERR_NO_SUCH_METHOD);
        }
        Call call = new Call(params, Integer.parseInt(version), ex);
        call.attachments = attachments;
        if (call.version < api.min || call.version > api.max) {
            throw new ApiError(ERR_BAD_VERSION);
        }
        call.account = auth.sessionAccount(call);
        if (api.needsSession && call.account == null) {
            if (auth.presentedSid(call) != null) {
                ex.getResponseHeaders().add("x-request-error", "error_timeout");
            }
            throw new ApiError(ERR_NO_SESSION);
        }
        return handler.handle(call);
    }

    /** Adds the fields of an x-www-form-urlencoded string; a malformed escape is a bad parameter. */
    static void parseForm(String raw, Map<String, String> into) throws ApiError {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new ApiError(ERR_BAD_PARAM);
        }
    }
}

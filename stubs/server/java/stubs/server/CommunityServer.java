/*
 * Stand-in for the community platform's server, which can't be had here (the platform that
 * commands the door stations, elevators and indoor units). It serves, on loopback, the account
 * server under /engine-master/api/... (AccountApi) and the engine server under
 * /engine-business/api/... and each community's under /engine-business/<TenantCode>/api/...
 * (EngineApi), with state kept in memory from stubs/server/seed.json
 * (CommunityState). Only the endpoints the app calls.
 *
 * Standalone: java -cp <classes>:<gson.jar> stubs.server.CommunityServer [port] [seed.json]
 * In-process (tests): CommunityServer.start(8022); ... CommunityServer.stop();
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CommunityServer {

    public static final int DEFAULT_PORT = 8022;
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private static HttpServer server;
    private static ExecutorService executor;
    private static Path seedFile;
    private static CommunityState state;

    private CommunityServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, args.length > 1 ? args[1] : null);
        System.out.println("Community stand-in server on http://" + System.getProperty("server.host", "127.0.0.1") + ":" + port
                + " (account /engine-master, engine /engine-business), seed " + seedFile);
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1:port with the seed file found from the working directory. */
    public static void start(int port) throws IOException {
        start(port, null);
    }

    /** Starts on 127.0.0.1:port with the given seed file (null: stubs/server/seed.json). No-op if running. */
    public static synchronized void start(int port, String seedPath) throws IOException {
        if (server != null) {
            return;
        }
        seedFile = findSeed(seedPath);
        state = new CommunityState(seedFile);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("server.host", "127.0.0.1")), port), 0);
        s.createContext("/engine-master/", new AccountApi());
        s.createContext("/engine-business/", new EngineApi());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "community-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Drops everything the requests changed and starts again from the seed file. */
    public static synchronized void reset() throws IOException {
        if (seedFile == null) {
            throw new IllegalStateException("not started");
        }
        state = new CommunityState(seedFile);
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /** The last SMS code the stand-in sent to that mobile (what its console printed), or null. */
    public static String lastSmsCode(String mobile) {
        CommunityState s = state();
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return s.lastSms(mobile);
        }
    }

    /** The device the app posted (SmartDevice/Post) with that IMEI, a copy of what the stand-in keeps, or null. */
    public static JsonObject smartDevice(String imei) {
        CommunityState s = state();
        if (s == null) {
            return null;
        }
        synchronized (s) {
            JsonObject d = CommunityState.find(s.smartDevices, "ClientIMEI", imei);
            return d == null ? null : d.deepCopy();
        }
    }

    /** The indoor unit with that serial number (whom and which room it is bound to), a copy, or null. */
    public static JsonObject indoorUnit(String serialNumber) {
        CommunityState s = state();
        if (s == null) {
            return null;
        }
        synchronized (s) {
            JsonObject u = CommunityState.find(s.indoorUnits, "SerialNumber", serialNumber);
            return u == null ? null : u.deepCopy();
        }
    }

    static synchronized CommunityState state() {
        return state;
    }

    private static Path findSeed(String seedPath) throws IOException {
        Path p = Paths.get(seedPath != null ? seedPath : DEFAULT_SEED).toAbsolutePath();
        if (!Files.isRegularFile(p)) {
            throw new IOException("seed file not found: " + p);
        }
        return p;
    }

    interface Route {
        void serve(Call c, CommunityState s) throws IOException;
    }

    /** Runs one request under the state's lock; a malformed body answers 400. */
    static void serve(HttpExchange ex, String prefix, Route route) throws IOException {
        try {
            Call c = new Call(ex, prefix);
            CommunityState s = state();
            synchronized (s) {
                try {
                    route.serve(c, s);
                } catch (JsonParseException | IllegalStateException | IllegalArgumentException
                        | UnsupportedOperationException | ClassCastException | NullPointerException e) {
                    System.err.println("community server: " + c.method + " " + c.path + ": " + e);
                    c.fail(400, "Bad request: " + e.getMessage());
                }
            }
        } finally {
            ex.close();
        }
    }

    /** One request: method, path after the server's prefix, query, body; and the answer. */
    static final class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final String route;
        final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final String body;

        Call(HttpExchange ex, String prefix) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = ex.getRequestURI().getPath();
            p = p.length() > prefix.length() ? p.substring(prefix.length()) : "";
            while (p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            path = p;
            route = p.toLowerCase(Locale.ROOT);
            parseForm(ex.getRequestURI().getRawQuery(), query);
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        JsonObject json() {
            return new JsonParser().parse(body).getAsJsonObject();
        }

        Map<String, String> form() {
            Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            parseForm(body, m);
            return m;
        }

        String authorization() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            return h == null ? "" : h.trim();
        }

        /** The account of the Bearer token; answers 401 and gives null when there is none. */
        JsonObject user(CommunityState s) throws IOException {
            String h = authorization();
            JsonObject a = h.regionMatches(true, 0, "Bearer ", 0, 7) ? s.accountOfToken(h.substring(7).trim()) : null;
            if (a == null) {
                fail(401, "Authorization has been denied for this request.");
            }
            return a;
        }

        String bearerToken() {
            String h = authorization();
            return h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
        }

        /** http://<the address it was reached on>:<port> */
        String base() {
            return "http://" + host() + ":" + ex.getLocalAddress().getPort();
        }

        String host() {
            return ex.getLocalAddress().getAddress().getHostAddress();
        }

        void reply(int status, JsonElement json) throws IOException {
            send(status, "application/json; charset=utf-8",
                    json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8));
        }

        void ok() throws IOException {
            reply(200, new JsonObject());
        }

        void fail(int status, String message) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("Message", message);
            reply(status, o);
        }

        void html(int status, String html) throws IOException {
            send(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String type, byte[] bytes) throws IOException {
            if (bytes == null || status == 204) {
                ex.sendResponseHeaders(status, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }
}

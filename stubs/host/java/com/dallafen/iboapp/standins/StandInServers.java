// Stand-in for every outside server the app talks to (activation server, Xtream panel, M3U
// playlist host, public-IP / geo / weather services), all on one loopback port. Test code only.
package com.dallafen.iboapp.standins;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in servers on 127.0.0.1:{@link #PORT} and gives tests the URLs and data files.
 *
 * <pre>
 *   /ibo/old/..., /ibo/...      ActivationStandIn (refuses registration, login, activation;
 *                               get-notif, appupdates, /ibo/files/NAME, /theme.png)
 *   /player_api.php, /get.php,  XtreamStandIn (from stubs/data/catalogue.json)
 *   /live/, /movie/, /series/,
 *   /playlist/all.m3u
 *   /ip/first, /ip/second,      WeatherStandIn (from stubs/data/weather.json)
 *   /geo/{ip}, /weather?...
 * </pre>
 */
public final class StandInServers {

    public static final int PORT = 18765;
    public static final String HOST = "127.0.0.1";
    public static final String BASE = "http://" + HOST + ":" + PORT;

    /** Set once a server answers on PORT in this JVM (any class loader). */
    static final String STARTED_PROPERTY = "iboapp.standins.started";
    /** Optional override of the stubs/data directory. */
    static final String DATA_DIR_PROPERTY = "iboapp.stubs.data";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static boolean started;

    private StandInServers() {
    }

    /**
     * Retrofit hands the answers of enqueued calls to the main thread only on Android, which it
     * tells by the VM's name; Robolectric's host is a plain JVM. Called before the app's first
     * Retrofit client is built, it lets the host answer on the main thread as a device does.
     */
    public static void hostAsAndroid() {
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Starts all stand-ins once per JVM. Robolectric loads this class again per test class, so a
     * static flag is not enough: the System property, and a BindException from our own server
     * already holding the port, both count as started.
     */
    public static synchronized void start() {
        if (started || System.getProperty(STARTED_PROPERTY) != null) {
            started = true;
            return;
        }
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
        } catch (BindException e) {
            // Already served in this JVM (another class loader) or by an earlier run.
            started = true;
            System.setProperty(STARTED_PROPERTY, String.valueOf(PORT));
            return;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in servers could not bind " + BASE, e);
        }
        HttpHandler activation = new ActivationStandIn();
        HttpHandler xtream = new XtreamStandIn();
        HttpHandler weather = new WeatherStandIn();
        server.createContext("/ibo/", guarded(activation));
        server.createContext("/theme.png", guarded(activation));
        server.createContext("/player_api.php", guarded(xtream));
        server.createContext("/get.php", guarded(xtream));
        server.createContext("/live/", guarded(xtream));
        server.createContext("/movie/", guarded(xtream));
        server.createContext("/series/", guarded(xtream));
        server.createContext("/playlist/", guarded(xtream));
        server.createContext("/ip/", guarded(weather));
        server.createContext("/geo/", guarded(weather));
        server.createContext("/weather", guarded(weather));
        server.createContext("/", guarded(ex -> sendText(ex, 404, "not found\n")));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it, so
        // start it from a daemon thread: the JVM can then exit with the server still running.
        Thread starter = new Thread(server::start, "stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
        System.setProperty(STARTED_PROPERTY, String.valueOf(PORT));
    }

    /** Xtream playlist URL: its username/password query makes the app take its Xtream path. */
    public static String xtreamPlaylistUrl(String user, String pass) {
        return BASE + "/get.php?username=" + enc(user) + "&password=" + enc(pass)
                + "&type=m3u_plus&output=ts";
    }

    /** Plain M3U playlist URL (no username/password query): the app takes its M3U path. */
    public static String m3uPlaylistUrl() {
        return BASE + "/playlist/all.m3u";
    }

    /** A file in stubs/data, found from the working directory (Maven: the project root). */
    public static File dataFile(String name) {
        return new File(dataDir(), name);
    }

    /** The stubs/data directory: property {@value #DATA_DIR_PROPERTY}, else searched upwards. */
    public static File dataDir() {
        String configured = System.getProperty(DATA_DIR_PROPERTY);
        if (configured != null && new File(configured).isDirectory()) {
            return new File(configured);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs" + File.separator + "data");
            if (candidate.isDirectory()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/data not found above " + System.getProperty("user.dir"));
    }

    // ---- small helpers shared by the stand-ins -------------------------------------------------

    /** Reads a JSON data file afresh (so edits show without a restart). */
    static JsonObject readData(String name) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile(name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.putIfAbsent(dec(k), dec(v));
        }
        return out;
    }

    static void drainBody(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
    }

    static void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // Content-Length is always sent (the update download compares it with the bytes read).
        ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static HttpHandler guarded(HttpHandler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                try {
                    sendText(ex, 500, "stand-in error: " + e + "\n");
                } catch (Exception ignored) {
                    // headers were already sent
                }
            } finally {
                ex.close();
            }
        };
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}

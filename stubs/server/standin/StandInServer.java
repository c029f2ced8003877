/*
 * Stand-in for the music search API and the promotion server that the app
 * talks to. Neither can be had here, so tests start this small server on
 * 127.0.0.1 and point the app at baseUrl(). Everything it serves comes from
 * the data files in stubs/data (override with -Dstandin.data=DIR):
 *
 *   GET  /api/search?q=&page=&client_id=   pages of catalogue.json matches
 *   GET  /api/tracks/ID/stream?client_id=  302 to /audio/ID.mp3
 *   GET  /audio/ID.mp3, /artwork/ID.png    the track's files
 *   POST /promote/...?action=banner|notif  promote.json as it is
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String UNAUTHORIZED = "<b>Unauthorized:</b> a valid client_id is required";
    private static final String[] SEARCHED_FIELDS = {"title", "artist", "album", "genre"};
    private static final Pattern STREAM = Pattern.compile("/api/tracks/(\\d+)/stream");
    private static final Pattern AUDIO = Pattern.compile("/audio/(\\d+)\\.mp3");
    private static final Pattern ARTWORK = Pattern.compile("/artwork/(\\d+)\\.png");

    private static StandInServer instance;

    private final File dataDir;
    private final String clientId;
    private final int pageSize;
    private final Map<String, JSONObject> tracks = new LinkedHashMap<>(); // by id, in catalogue order
    private final HttpServer server;

    /** Starts the server the first time; later calls return the same one. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer(new File(System.getProperty("standin.data", "stubs/data")));
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the stand-in server", e);
            }
        }
        return instance;
    }

    private StandInServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        JSONObject catalogue = new JSONObject(new String(read("catalogue.json"), StandardCharsets.UTF_8));
        clientId = catalogue.getString("client_id");
        pageSize = catalogue.getInt("page_size");
        JSONArray list = catalogue.getJSONArray("tracks");
        for (int i = 0; i < list.length(); i++) {
            JSONObject track = list.getJSONObject(i);
            tracks.put(String.valueOf(track.getInt("id")), track);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // HttpServer's dispatcher thread is a daemon only if the thread that starts it is one
        executor.submit(server::start).get();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (Exception e) {
            sendStatus(exchange, 500, "Stand-in server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Matcher m;
        if (path.startsWith("/api/") && !clientId.equals(query.get("client_id"))) {
            sendStatus(exchange, 401, UNAUTHORIZED);
        } else if (method.equals("GET") && path.equals("/api/search")) {
            search(exchange, query);
        } else if (method.equals("GET") && (m = STREAM.matcher(path)).matches()) {
            stream(exchange, tracks.get(m.group(1)));
        } else if (method.equals("GET") && (m = AUDIO.matcher(path)).matches()) {
            sendTrackFile(exchange, tracks.get(m.group(1)), "audio", "audio/mpeg");
        } else if (method.equals("GET") && (m = ARTWORK.matcher(path)).matches()) {
            sendTrackFile(exchange, tracks.get(m.group(1)), "artwork", "image/png");
        } else if (method.equals("POST") && path.startsWith("/promote/")) {
            promote(exchange, query.get("action"));
        } else {
            sendStatus(exchange, 404, "Not found: " + method + " " + path);
        }
    }

    private void search(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        int page;
        try {
            page = query.containsKey("page") ? Integer.parseInt(query.get("page").trim()) : 1;
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) {
            sendStatus(exchange, 400, "page must be a whole number of 1 or more");
            return;
        }
        String q = query.containsKey("q") ? query.get("q").trim().toLowerCase(Locale.ROOT) : "";
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject track : tracks.values()) {
            for (String field : SEARCHED_FIELDS) {
                if (track.getString(field).toLowerCase(Locale.ROOT).contains(q)) {
                    matches.add(track);
                    break;
                }
            }
        }
        int start = (int) Math.min((long) (page - 1) * pageSize, Integer.MAX_VALUE);
        JSONArray songs = new JSONArray();
        for (int i = start; i < matches.size() && i < start + pageSize; i++) {
            JSONObject track = matches.get(i);
            String id = String.valueOf(track.getInt("id"));
            songs.put(new JSONObject()
                    .put("title", track.getString("title"))
                    .put("artist", track.getString("artist"))
                    .put("album", track.getString("album"))
                    .put("stream_url", baseUrl() + "api/tracks/" + id + "/stream")
                    .put("artwork_url", baseUrl() + "artwork/" + id + ".png")
                    .put("genre", track.getString("genre"))
                    .put("favoritings_count", track.getInt("favoritings_count"))
                    .put("download_count", track.getInt("download_count"))
                    .put("duration", track.getInt("duration")));
        }
        JSONObject reply = new JSONObject().put("status_code", 200).put("status_text", "OK").put("results",
                new JSONObject().put("start", start).put("total", matches.size()).put("songs", songs));
        send(exchange, 200, JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void stream(HttpExchange exchange, JSONObject track) throws IOException, JSONException {
        if (track == null) {
            sendStatus(exchange, 404, "No such track");
            return;
        }
        exchange.getResponseHeaders().set("Location", baseUrl() + "audio/" + track.getInt("id") + ".mp3");
        exchange.sendResponseHeaders(302, -1);
    }

    private void sendTrackFile(HttpExchange exchange, JSONObject track, String key, String type)
            throws IOException, JSONException {
        if (track == null || !new File(dataDir, track.getString(key)).isFile()) {
            sendStatus(exchange, 404, "No such file");
            return;
        }
        send(exchange, 200, type, read(track.getString(key)));
    }

    private void promote(HttpExchange exchange, String action) throws IOException {
        InputStream body = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        while (body.read(buffer) != -1) {
            // the promotion server ignores what the app reports
        }
        if ("banner".equals(action) || "notif".equals(action)) {
            send(exchange, 200, JSON, read("promote.json"));
        } else {
            sendStatus(exchange, 400, "Unknown action: " + action);
        }
    }

    /** A reply of only status_code and status_text, built by hand so that it cannot throw JSONException. */
    private static void sendStatus(HttpExchange exchange, int code, String text) throws IOException {
        String json = "{\"status_code\":" + code + ",\"status_text\":" + JSONObject.quote(text) + "}";
        send(exchange, code, JSON, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // a length of 0 would mean "chunked" to HttpServer; -1 means no body
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"),
                        parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, name).toPath());
    }
}

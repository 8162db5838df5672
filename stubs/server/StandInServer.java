/*
 * Registers two handlers on a loopback HttpServer: game, synchronized because it changes the
 * bought map of link to {count, koll}, and youtube, which only reads the rows loaded at
 * construction; both build JSON by hand through object and quote.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the two servers that the app calls and that can't be reached here: the game's server
 * (actions select, insert, update and reklama, on any path) and the YouTube Data API's videos.list.
 * It reads the videos and the promotions from videos.tsv and promotions.tsv in its data folder,
 * and keeps the bought videos in memory while it runs.
 * Start: java stubs/server/StandInServer.java [port, default 8080] [data folder, default stubs/server]
 */
public class StandInServer {

    private final Map<String, String[]> videos = new HashMap<>();
    private final List<String[]> promotions;
    private final Map<String, int[]> bought = new LinkedHashMap<>();
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("Serving on http://localhost:" + server.port());
    }

    public StandInServer(int port, Path data) throws IOException {
        for (String[] video : read(data.resolve("videos.tsv"))) {
            videos.put(video[0], video);
        }
        promotions = read(data.resolve("promotions.tsv"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::game);
        http.createContext("/youtube/v3/videos", this::youtube);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private static List<String[]> read(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private synchronized void game(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String link = query.get("link");
        List<String> items = new ArrayList<>();
        switch (String.valueOf(query.get("action"))) {
            case "select":
                for (Map.Entry<String, int[]> entry : bought.entrySet()) {
                    String[] video = videos.get(entry.getKey());
                    items.add(object("link", entry.getKey(), "name", video == null ? entry.getKey() : video[1],
                            "count", "" + entry.getValue()[0], "koll", "" + entry.getValue()[1]));
                }
                break;
            case "insert":
                int koll = Integer.parseInt(query.get("koll"));
                bought.computeIfAbsent(link, key -> new int[2])[1] += koll;
                break;
            case "update":
                if (bought.containsKey(link)) {
                    bought.get(link)[0]++;
                }
                break;
            case "reklama":
                for (String[] ad : promotions) {
                    items.add(object("link", ad[0], "name", ad[1], "opis", ad[2], "image", ad[3], "pagek", ad[4], "pref", ad[5]));
                }
                break;
            default:
                send(exchange, 400, "unknown action");
                return;
        }
        send(exchange, 200, "[" + String.join(",", items) + "]");
    }

    /**
     * Unlike the YouTube Data API, which needs a key and returns only the parts named in part,
     * this ignores every parameter but id and always returns status, snippet and contentDetails;
     * ids without a row are left out, as in the API.
     */
    private void youtube(HttpExchange exchange) throws IOException {
        List<String> items = new ArrayList<>();
        for (String id : String.valueOf(query(exchange).get("id")).split(",")) {
            String[] video = videos.get(id);
            if (video != null) {
                items.add("{\"id\":" + quote(id)
                        + ",\"status\":" + object("privacyStatus", video[3])
                        + ",\"snippet\":" + object("title", video[1])
                        + ",\"contentDetails\":" + object("duration", video[2]) + "}");
            }
        }
        send(exchange, 200, "{\"items\":[" + String.join(",", items) + "]}");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String object(String... pairs) {
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            fields.add(quote(pairs[i]) + ":" + quote(pairs[i + 1]));
        }
        return "{" + String.join(",", fields) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

}

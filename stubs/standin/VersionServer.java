/*
 * Stand-in for the app's version server, which can't be had: answers
 * POST /AppVersionAPI/AppVersion/checkAppVersion?Params=<JSON list of {key, value}> on 127.0.0.1.
 * It reads appVersion and Platform from the list and answers a one-item list: status 2 when the
 * version is older than the latest one, with updateType 1 when it is also older than the oldest one
 * still allowed (2 when not); status 1 when it is up to date; 400 when Params can't be read.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class VersionServer {
    private final String latest;
    private final String oldestAllowed;
    private final HttpServer server;

    /** Port 0 takes a free port; see getPort. */
    public VersionServer(String latest, String oldestAllowed, int port) throws IOException {
        this.latest = latest;
        this.oldestAllowed = oldestAllowed;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/AppVersionAPI/AppVersion/checkAppVersion", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer = null;
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod()) && query != null && query.startsWith("Params=")) {
            try {
                Map<String, String> params = new HashMap<>();
                for (JsonElement item : new JsonParser().parse(URLDecoder.decode(query.substring(7), "UTF-8")).getAsJsonArray()) {
                    JsonObject pair = item.getAsJsonObject();
                    params.put(pair.get("key").getAsString(), pair.get("value").getAsString());
                }
                String version = params.get("appVersion");
                if (version != null && params.get("Platform") != null) {
                    answer = compare(version, latest) >= 0 ? "[{\"status\":1}]"
                            : "[{\"status\":2,\"updateType\":" + (compare(version, oldestAllowed) < 0 ? 1 : 2) + "}]";
                }
            } catch (RuntimeException e) {
                // Not a JSON list of key/value pairs, or a version that is not numbers and dots.
            }
        }
        byte[] body = (answer == null ? "Params can't be read" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Compares dotted versions number by number: 0.0.10 is newer than 0.0.9. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int difference = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }
}

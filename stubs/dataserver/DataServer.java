package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own data server, on 127.0.0.1. GET /figures answers the figures JSON
 * file it is given ({"govData":{"confirmCases","cured","death"},"wldData":{"cases","recovered",
 * "death"}}). POST /upload takes the contacts upload, [{"senderKey","array":[{"contactKey","arr":
 * [{"startTime","endTime"}]}]}], keeps each entry and answers a JSON array of what it kept from
 * that request; a body that is not that JSON gets 400.
 * Run: DataServer [port, default 8765] [figures file, default stubs/figures.json]
 */
public class DataServer {
    /** Every upload entry kept so far, oldest first. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final Path figures;

    private DataServer(int port, Path figures) throws IOException {
        this.figures = figures;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/figures", this::figures);
        server.createContext("/upload", this::upload);
        server.start();
    }

    public static DataServer start(int port, Path figures) throws IOException {
        return new DataServer(port, figures);
    }

    public void stop() {
        server.stop(0);
    }

    private void figures(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            reply(exchange, 405, "");
            return;
        }
        reply(exchange, 200, new String(Files.readAllBytes(figures), StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 405, "");
            return;
        }
        JSONArray kept = new JSONArray();
        try {
            JSONArray body = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < body.length(); i++) {
                JSONObject entry = body.getJSONObject(i);
                entry.getString("senderKey");
                JSONArray contacts = entry.getJSONArray("array");
                for (int c = 0; c < contacts.length(); c++) {
                    JSONObject contact = contacts.getJSONObject(c);
                    contact.getString("contactKey");
                    JSONArray times = contact.getJSONArray("arr");
                    for (int t = 0; t < times.length(); t++) {
                        times.getJSONObject(t).getString("startTime");
                        times.getJSONObject(t).getString("endTime");
                    }
                }
                kept.put(entry);
            }
        } catch (JSONException e) {
            reply(exchange, 400, "{\"error\":\"" + e.getMessage().replace("\"", "'") + "\"}");
            return;
        }
        for (int i = 0; i < kept.length(); i++) {
            received.add(kept.optJSONObject(i));
        }
        reply(exchange, 200, kept.toString());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/figures.json");
        start(port, file);
        System.out.println("Data server stand-in on http://127.0.0.1:" + port + " serving " + file);
    }
}

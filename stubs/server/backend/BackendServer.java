/*
 * Stand-in for the fleet-tracking server that the app calls at http://fleet-backend.example/.
 * That server also commands the trackers in the vehicles, so it is not rebuilt: this small
 * HTTP server answers the app's operations from the data file beside it (data.json), chosen by
 * each request's parameters, and keeps writes in memory so that later reads show them.
 * The JVM reaches it as its HTTP proxy (useAsProxy), so the app's URLs stay as they are.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /** One backend operation: the reply body for a request, or null for "not found". */
    public interface Operation {
        String answer(Request request) throws Exception;
    }

    /** A request's endpoint (the path without its slash) and its decoded query parameters. */
    public static class Request {
        public final String endpoint;
        public final Map<String, String> params;

        Request(String endpoint, Map<String, String> params) {
            this.endpoint = endpoint;
            this.params = params;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public final JSONObject data;
    /** Every URL the server was asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Operation> operations = new HashMap<>();
    private final Map<String, HttpHandler> hosts = new HashMap<>();
    private final HttpServer server;

    public BackendServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/backend/data.json")),
                StandardCharsets.UTF_8));
        AccountOperations.register(this);
        ReportOperations.register(this);
        VehicleOperations.register(this);
        FenceOperations.register(this);
        AlertOperations.register(this);
        SettingsOperations.register(this);
        LiveTrackingOperations.register(this);
        HistoryReportOperations.register(this);
        onHost("tracking.example", exchange -> icon(exchange, exchange.getRequestURI().getPath()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        google.GoogleServices.register(this);
        server.start();
    }

    public void on(String operation, Operation handler) {
        operations.put(operation, handler);
    }

    /** Serves the requests for another host than the backend's. */
    public void onHost(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    /** Points this JVM's HTTP proxy at the server. */
    public BackendServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests whose operation is the given one. */
    public List<String> requestsFor(String operation) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String url : requests) {
                if (url.contains("pr=" + operation + "&") || url.endsWith("pr=" + operation)
                        || url.contains("Operation=" + operation + "&")) {
                    found.add(url);
                }
            }
        }
        return found;
    }

    /** The rows of a top-level array of the data, as objects. */
    public List<JSONObject> rows(String name) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = data.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            rows.add(array.optJSONObject(i));
        }
        return rows;
    }

    /** An alert icon of http://tracking.example/<icon>, from the icons folder beside the data. */
    private void icon(HttpExchange exchange, String path) throws IOException {
        Path folder = Paths.get("stubs/server/backend/icons");
        Path file = folder.resolve(path.substring(1)).normalize();
        byte[] bytes = file.startsWith(folder) && Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        if (hosts.containsKey(uri.getHost())) {
            hosts.get(uri.getHost()).handle(exchange);
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        String name = params.containsKey("opr") ? params.get("opr") : params.get("Operation");
        Operation operation = name == null ? null : operations.get(name);
        String body = null;
        try {
            if (operation != null) {
                body = operation.answer(new Request(uri.getPath().substring(1), params));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

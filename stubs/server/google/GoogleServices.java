/*
 * Stand-in for the three Google web services the app calls at maps.googleapis.com: reverse
 * geocoding (http), directions and nearby places (https). They cannot be reached here, so this
 * answers them from the named places beside it (places.json): the address of the nearest place,
 * a route with its distance and time computed from the coordinates, the places of a kind in range.
 * The http request arrives through the backend stand-in, the JVM's HTTP proxy (register); the
 * https ones through a CONNECT tunnel to this proxy, which speaks TLS with the certificate that
 * build/resources.sh makes into target/ and the JVM is told to trust (useAsHttpsProxy).
 */
package google;

import backend.BackendServer;
import backend.Fleet;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class GoogleServices {

    static final String HOST = "maps.googleapis.com";
    static final String KEYSTORE = "target/google.p12";
    static final String PASSWORD = "changeit";
    /** Average speed for the route's time, km/h. */
    static final double SPEED = 30;

    private static List<JSONObject> places;
    private static ServerSocket proxy;

    /** Serves the http requests for maps.googleapis.com that reach the backend stand-in. */
    public static void register(BackendServer server) {
        server.onHost(HOST, exchange -> reply(exchange, answer(exchange.getRequestURI())));
    }

    /** Starts the https proxy once, and points this JVM's https proxy and trust store at it. */
    public static synchronized void useAsHttpsProxy() throws Exception {
        if (proxy == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(managers.getKeyManagers(), null, null);
            proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = proxy.accept();
                        new Thread(() -> tunnel(socket, tls.getSocketFactory())).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    /** Accepts a CONNECT to maps.googleapis.com, then answers one GET over TLS. */
    private static void tunnel(Socket socket, SSLSocketFactory factory) {
        try (Socket plain = socket) {
            String connect = head(plain.getInputStream());
            if (!connect.startsWith("CONNECT " + HOST + ":")) {
                plain.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            try (SSLSocket secure = (SSLSocket) factory.createSocket(plain, HOST, plain.getPort(), true)) {
                secure.setUseClientMode(false);
                String body = answer(new URI(head(secure.getInputStream()).split(" ")[1]));
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                OutputStream out = secure.getOutputStream();
                out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                        + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads a request's head and returns its first line. */
    private static String head(InputStream in) throws Exception {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            if (head.toString("US-ASCII").endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString("US-ASCII").split("\r\n")[0];
    }

    private static void reply(HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON answer for a request to one of the three services, or null for another path. */
    static String answer(URI uri) {
        Map<String, String> params = new HashMap<>();
        String path = uri.getPath();
        try {
            for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                params.put(eq < 0 ? pair : pair.substring(0, eq),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            if (path.equals("/maps/api/geocode/json")) {
                return geocode(point(params.get("latlng")));
            } else if (path.equals("/maps/api/directions/json")) {
                return directions(point(params.get("origin")), point(params.get("destination")));
            } else if (path.equals("/maps/api/place/nearbysearch/json")) {
                return nearby(point(params.get("location")), Double.parseDouble(params.get("radius")),
                        params.getOrDefault("type", "").trim());
            }
        } catch (Exception e) {
            return "{\"status\": \"INVALID_REQUEST\", \"results\": [], \"routes\": []}";
        }
        return null;
    }

    /** "lat,lng" as two numbers. */
    static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    static synchronized List<JSONObject> places() throws Exception {
        if (places == null) {
            JSONArray array = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/google/places.json")),
                    StandardCharsets.UTF_8)).getJSONArray("places");
            places = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                places.add(array.getJSONObject(i));
            }
        }
        return places;
    }

    static double km(double[] at, JSONObject place) {
        return Fleet.km(at[0], at[1], place.optDouble("lat"), place.optDouble("lng"));
    }

    static JSONObject location(double lat, double lng) throws Exception {
        return new JSONObject().put("lat", lat).put("lng", lng);
    }

    /** The address of the place nearest to the point. */
    static String geocode(double[] at) throws Exception {
        JSONObject nearest = null;
        for (JSONObject place : places()) {
            // This stub gives at most one result, the nearest named place, with only
            // formatted_address and geometry. Google's reverse geocoding gives several results,
            // from the most exact address outward, each also with address_components, place_id and
            // types.
            if (nearest == null || km(at, place) < km(at, nearest)) {
                nearest = place;
            }
        }
        JSONArray results = new JSONArray();
        if (nearest != null) {
            results.put(new JSONObject()
                    .put("formatted_address", nearest.getString("name") + ", " + nearest.getString("vicinity"))
                    .put("geometry", new JSONObject().put("location", location(nearest.getDouble("lat"), nearest.getDouble("lng")))));
        }
        return new JSONObject().put("status", nearest == null ? "ZERO_RESULTS" : "OK").put("results", results).toString();
    }

    /**
     * A route along the streets' grid: north or south to the destination's latitude, then east or
     * west to it; two steps, each with its encoded polyline, distance and time.
     */
    static String directions(double[] from, double[] to) throws Exception {
        // This stub always answers "OK" with a two-step grid route. Google's route follows roads,
        // and it answers ZERO_RESULTS or NOT_FOUND when there is no route.
        double[][] corners = {from, {to[0], from[1]}, to};
        JSONArray steps = new JSONArray();
        double total = 0;
        for (int i = 0; i < 2; i++) {
            double km = Fleet.km(corners[i][0], corners[i][1], corners[i + 1][0], corners[i + 1][1]);
            total += km;
            steps.put(new JSONObject()
                    .put("distance", distance(km)).put("duration", duration(km))
                    .put("start_location", location(corners[i][0], corners[i][1]))
                    .put("end_location", location(corners[i + 1][0], corners[i + 1][1]))
                    .put("polyline", new JSONObject().put("points", encode(corners[i], corners[i + 1]))));
        }
        JSONObject leg = new JSONObject().put("distance", distance(total)).put("duration", duration(total))
                .put("start_location", location(from[0], from[1])).put("end_location", location(to[0], to[1]))
                .put("steps", steps);
        return new JSONObject().put("status", "OK")
                .put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))
                        .put("overview_polyline", new JSONObject().put("points", encode(corners))))).toString();
    }

    /** "850 m" or "12.4 km", with the distance in metres as its value. */
    static JSONObject distance(double km) throws Exception {
        long metres = Math.round(km * 1000);
        return new JSONObject().put("value", metres)
                .put("text", metres < 1000 ? metres + " m" : String.format(java.util.Locale.US, "%.1f km", km));
    }

    /** "1 min", "25 mins", "1 hour 5 mins", at the average speed, with the seconds as its value. */
    static JSONObject duration(double km) throws Exception {
        long seconds = Math.round(km / SPEED * 3600);
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String text = (minutes % 60) + ((minutes % 60) == 1 ? " min" : " mins");
        if (minutes >= 60) {
            text = (minutes / 60) + (minutes / 60 == 1 ? " hour " : " hours ") + text;
        }
        return new JSONObject().put("value", seconds).put("text", text);
    }

    /** Google's encoded polyline: each coordinate's change, in 1e-5 degrees, zigzagged, 5 bits a character. */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /** The places of the kind within radius metres of the point, nearest first. */
    static String nearby(double[] at, double radius, String kind) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : places()) {
            // All matching places come back in one page here. Google returns at most 20 a page,
            // with a next_page_token for more. An empty type matches no place here, while Google
            // then returns places of any type.
            if (place.getString("kind").equalsIgnoreCase(kind) && km(at, place) * 1000 <= radius) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> km(at, place)));
        JSONArray results = new JSONArray();
        for (JSONObject place : found) {
            results.put(new JSONObject().put("name", place.getString("name")).put("vicinity", place.getString("vicinity"))
                    .put("geometry", new JSONObject().put("location", location(place.getDouble("lat"), place.getDouble("lng"))))
                    .put("reference", "place-" + places().indexOf(place)).put("types", new JSONArray().put(kind)));
        }
        return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results).toString();
    }
}

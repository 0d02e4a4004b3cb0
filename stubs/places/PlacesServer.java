/*
 * Stand-in for the Algolia Places server, which cannot be had here: a small HTTPS server on this
 * machine answering the client's POST /1/places/query from the city file beside it (cities.json).
 * Cities whose name in any language starts with the typed text are answered, nearest first when
 * the query gives aroundLatLng, at most hitsPerPage. The app's Algolia_host setting names its host
 * and port; its key pair is made by the build (target/places.p12, system property
 * places.keystore) and the tests' JVM trusts it.
 */
package places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlacesServer implements HttpHandler {

    private static final char[] PASSWORD = "stand-in".toCharArray();

    private final JSONArray cities;

    private PlacesServer(JSONArray cities) {
        this.cities = cities;
    }

    /** Starts the server on "host:port" unless one already listens there. */
    public static void start(String hostAndPort) throws Exception {
        String[] parts = hostAndPort.split(":");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("places.keystore", "target/places.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(parts[0], Integer.parseInt(parts[1])), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        try (InputStream in = PlacesServer.class.getResourceAsStream("cities.json")) {
            server.createContext("/1/places/query", new PlacesServer(new JSONArray(new String(read(in), StandardCharsets.UTF_8))));
        }
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            Map<String, String> params = new HashMap<>();
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            for (String pair : new JSONObject(body).getString("params").split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
            answer = search(params).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = ("{\"message\":\"" + e.getMessage().replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    JSONObject search(Map<String, String> params) throws JSONException {
        String typed = params.containsKey("query") ? params.get("query").toLowerCase(Locale.ROOT) : "";
        int hitsPerPage = params.containsKey("hitsPerPage") ? Integer.parseInt(params.get("hitsPerPage")) : 20;
        final List<JSONObject> hits = new ArrayList<>();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            // Only a case-insensitive prefix of a whole name in locale_names matches in this stub,
            // while Algolia Places also matches words inside a name and tolerates typos.
            if (named(city, typed)) hits.add(city);
        }
        if (params.containsKey("aroundLatLng")) {
            String[] point = params.get("aroundLatLng").split(",");
            final double lat = Double.parseDouble(point[0]), lng = Double.parseDouble(point[1]);
            // Hits are ordered by distance alone here, where Algolia Places weighs nearness
            // together with how well the text matches.
            Collections.sort(hits, (a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        }
        JSONArray page = new JSONArray();
        for (JSONObject hit : hits.subList(0, Math.min(hitsPerPage, hits.size()))) page.put(hit);
        // In this stub nbHits counts only the returned page, whereas Algolia gives the total
        // number of matching hits.
        return new JSONObject().put("hits", page).put("nbHits", page.length());
    }

    private static boolean named(JSONObject city, String typed) throws JSONException {
        JSONObject names = city.getJSONObject("locale_names");
        for (Iterator<String> languages = names.keys(); languages.hasNext(); ) {
            JSONArray inLanguage = names.getJSONArray(languages.next());
            for (int i = 0; i < inLanguage.length(); i++) {
                if (inLanguage.getString(i).toLowerCase(Locale.ROOT).startsWith(typed)) return true;
            }
        }
        return false;
    }

    /** Squared degrees are enough to order cities by nearness. */
    private static double distance(JSONObject city, double lat, double lng) {
        JSONObject geoloc = city.optJSONObject("_geoloc");
        double dLat = geoloc.optDouble("lat") - lat, dLng = (geoloc.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLng * dLng;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}

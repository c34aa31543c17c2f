/*
 * Replacement for the maker's servers, which cannot be reached here, and for the Google
 * Directions web service: travel-guide.example, restaurants.example, poi-data.example,
 * trip-updates.example, travelapp.example, travel-service.example, https://tctrips.example and
 * maps.google.com. The JDK's HTTP server, port 80 and port 443 (TLS, keystore stubs/server.p12,
 * whose certificate names tctrips.example and maps.google.com),
 * on the address where stubs/hosts points the app's host names (127.0.0.1). It routes by Host header and
 * path and answers from the data files in stubs/data, filtered by the request. A value written as
 * {"en": ..., "pl": ...} is answered in the request's language (a record without that language is
 * left out), and keys starting with "_" are the server's own (city, group, type, last change) and
 * are never sent. Uploaded photos and added user trips are kept in memory.
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *                -Dexec.mainClass=com.prinoria.tctrips.server.MakerServer
 */
package com.prinoria.tctrips.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class MakerServer {

    static final File DATA = new File("stubs/data");
    static final String KEYSTORE = "stubs/server.p12";
    static final char[] KEYSTORE_PASSWORD = "tctrips".toCharArray();
    static final ObjectMapper JSON = new ObjectMapper();

    private static HttpServer http;
    private static HttpsServer https;
    /** Photos uploaded, by path; a GET of the same path gives them back. */
    static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    /** Trips added by users: "email/city" to the trips' app ids. */
    static final Map<String, Set<String>> userTrips = new ConcurrentHashMap<String, Set<String>>();

    public static synchronized void start() throws Exception {
        if (http != null)
            return;
        // where the hosts file (-Djdk.net.hosts.file) points the maker's hosts: 127.0.0.1 in stubs/hosts
        InetAddress here = InetAddress.getByName("travel-guide.example");
        http = HttpServer.create(new InetSocketAddress(here, 80), 0);
        http.createContext("/", MakerServer::handle);
        http.start();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(here, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", MakerServer::handle);
        https.start();
    }

    public static synchronized void stop() {
        if (http == null)
            return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Serving the maker's hosts on 127.0.0.1:80 and :443 (Ctrl-C ends)");
    }

    /** An answer: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static class NotFound extends Exception {
        NotFound(String what) {
            super(what);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            byte[] body = read(ex.getRequestBody());
            // like Google's web services, the directions are answered over https only
            if (host.equals("maps.google.com") && !(ex instanceof HttpsExchange))
                r = new Reply(200, "application/xml; charset=UTF-8", Directions.DENIED.getBytes(StandardCharsets.UTF_8));
            else
                r = route(host, ex.getRequestMethod(), ex.getRequestURI().getPath(),
                        ex.getRequestURI().getRawQuery(), body);
        } catch (NotFound e) {
            r = json(404, error(e.getMessage()));
        } catch (IllegalArgumentException e) {
            r = json(400, error(String.valueOf(e.getMessage())));
        } catch (Exception e) {
            r = json(500, error(String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    static Reply route(String host, String method, String path, String query, byte[] body) throws Exception {
        String[] p = path.split("/");
        boolean post = "POST".equals(method);
        switch (host) {
            case "travel-guide.example":
                if (path.matches("/api/trips/\\d+/\\w+/\\d+"))
                    return json(200, trips(Long.parseLong(p[3]), p[4], Integer.parseInt(p[5])));
                if (path.matches("/api/poi/\\d+/\\w+/\\d+"))
                    return json(200, pois(Long.parseLong(p[3]), p[4], Integer.parseInt(p[5])));
                if (path.matches("/api/ac/city/\\d+/\\w+"))
                    return json(200, categories(Long.parseLong(p[4]), p[5]));
                if (path.matches("/api/ac/poi/\\d+/\\w+/\\d+"))
                    return json(200, commercePois(p[4], p[5], Long.parseLong(p[6]), Long.MIN_VALUE));
                break;
            case "restaurants.example":
                if (path.matches("/apitc/v2/pois/\\d+/\\w+"))
                    return json(200, inData(commercePois("9", p[5], Long.parseLong(p[4]), Long.MIN_VALUE)));
                break;
            case "poi-data.example":
                if (path.matches("/apitc/v2/pois/\\d+/\\w+/-?\\d+"))
                    return json(200, inData(commercePois("9", p[5], Long.parseLong(p[4]), Long.parseLong(p[6]))));
                break;
            case "trip-updates.example":
                if (path.matches("/api/update/\\d+/-?\\d+"))
                    return json(200, update(Long.parseLong(p[3]), Long.parseLong(p[4])));
                break;
            case "travelapp.example":
                if (post && path.matches("/api/trips_city/\\w+"))
                    return json(200, cities(p[3]));
                if (path.startsWith("/json/get_user_foto/")) {
                    if (post && body.length > 0) {
                        uploads.put(path, body);
                        ObjectNode ok = JSON.createObjectNode();
                        ok.put("status", "ok");
                        ok.put("size", body.length);
                        return json(200, ok);
                    }
                    if (uploads.containsKey(path))
                        return new Reply(200, "application/octet-stream", uploads.get(path));
                }
                break;
            case "travel-service.example":
                if (post && path.matches("/api/global_trips/\\w+/\\d+/\\d+"))
                    return json(200, globalTrips(p[3], Integer.parseInt(p[4]), Long.parseLong(p[5])));
                break;
            case "tctrips.example":
                if (post && path.equals("/api/getusertrips"))
                    return json(200, userTrips(form(body), false));
                if (post && path.equals("/api/addusertrip"))
                    return json(200, userTrips(form(body), true));
                break;
            case "maps.google.com":
                // Only the XML form of the Directions service is answered here, so a request to
                // /maps/api/directions/json gets a 404 in this stub, whereas Google's Directions
                // service also answers in JSON.
                if (path.equals("/maps/api/directions/xml"))
                    return new Reply(200, "application/xml; charset=UTF-8",
                            Directions.xml(form(query == null ? new byte[0] : query.getBytes(StandardCharsets.UTF_8)))
                                    .getBytes(StandardCharsets.UTF_8));
                break;
        }
        if (!post && path.matches("/.+\\.(jpg|png)") && new File(DATA, "img/" + p[p.length - 1]).isFile())
            return new Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg",
                    Files.readAllBytes(new File(DATA, "img/" + p[p.length - 1]).toPath()));
        throw new NotFound("no such resource: " + host + path);
    }

    // ---- answers ----

    /** B.1: the city's trips of one type. */
    static ObjectNode trips(long city, String lang, int type) throws Exception {
        knownCity(city);
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode t : data("trips"))
            if (t.path("city_id").getLongValue() == city && t.path("type").getIntValue() == type)
                addIn(out, t, lang);
        return wrap("trips", out);
    }

    /** B.2: the POIs of a trip group, when the group has a trip of that type. */
    static ObjectNode pois(long group, String lang, int type) throws Exception {
        boolean found = false;
        for (JsonNode t : data("trips"))
            found |= t.path("t_group_id").getLongValue() == group && t.path("type").getIntValue() == type;
        if (!found)
            throw new NotFound("no trip group " + group + " of type " + type);
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode poi : data("pois"))
            if (poi.path("_group").getLongValue() == group)
                addIn(out, poi, lang);
        return wrap("pois", out);
    }

    /** B.3: the city's guide categories. */
    static ObjectNode categories(long city, String lang) throws Exception {
        knownCity(city);
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode c : data("categories"))
            if (c.path("_city").getLongValue() == city)
                addIn(out, c, lang);
        return wrap("cities", out);
    }

    /** B.4-B.6: the commercial POIs of a category in a city, changed after a time (seconds). */
    static ObjectNode commercePois(String category, String lang, long city, long since) throws Exception {
        knownCity(city);
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode c : data("commerce"))
            if (c.path("tpoi_ac_cat").asText().equals(category)
                    && c.path("tpoi_city_id").asText().equals(Long.toString(city))
                    && c.path("_modified").getLongValue() > since)
                addIn(out, c, lang);
        return wrap("categorypois", out);
    }

    /** B.7: whether the trip changed after the given time (seconds). */
    static ObjectNode update(long tripId, long since) throws Exception {
        for (JsonNode t : data("trips"))
            if (hasId(t.path("t_id"), tripId)) {
                ObjectNode o = JSON.createObjectNode();
                o.put("update", t.path("_modified").getLongValue() > since);
                return o;
            }
        throw new NotFound("no trip " + tripId);
    }

    /** An id, or an id per language. */
    static boolean hasId(JsonNode ids, long id) {
        if (!ids.isObject())
            return ids.getLongValue() == id;
        for (JsonNode v : ids)
            if (v.getLongValue() == id)
                return true;
        return false;
    }

    /** B.8: city id to city name. */
    static ObjectNode cities(String lang) throws Exception {
        ObjectNode out = JSON.createObjectNode();
        for (JsonNode c : data("cities"))
            if (c.path("name").has(lang))
                out.put(c.path("id").asText(), c.path("name").get(lang));
        return out;
    }

    /** B.9: the trips on sale in a city, of one type. */
    static ObjectNode globalTrips(String lang, int type, long city) throws Exception {
        knownCity(city);
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode t : data("global_trips"))
            if (t.path("_city").getLongValue() == city && t.path("_type").getIntValue() == type)
                addIn(out, t, lang);
        return wrap("trips", out);
    }

    /** B.10/B.11: a user's trips in a city; adds the posted one first when asked to. */
    static ObjectNode userTrips(Map<String, String> form, boolean add) throws Exception {
        String email = form.get("email");
        if (email == null || email.isEmpty() || form.get("city_id") == null)
            throw new IllegalArgumentException("email and city_id are required");
        knownCity(Long.parseLong(form.get("city_id")));
        String key = email + "/" + form.get("city_id");
        userTrips.putIfAbsent(key, new LinkedHashSet<String>());
        if (add) {
            if (form.get("trip_idapp") == null)
                throw new IllegalArgumentException("trip_idapp is required");
            userTrips.get(key).add(form.get("trip_idapp"));
        }
        ObjectNode o = JSON.createObjectNode();
        o.put("email", email);
        ArrayNode trips = o.putArray("trips");
        for (String t : userTrips.get(key))
            trips.add(t);
        return o;
    }

    // ---- data ----

    static JsonNode data(String name) throws IOException {
        return JSON.readTree(new File(DATA, name + ".json"));
    }

    static void knownCity(long city) throws Exception {
        for (JsonNode c : data("cities"))
            if (c.path("id").getLongValue() == city)
                return;
        throw new NotFound("no city " + city);
    }

    /** Adds the record in the given language, if it has that language. */
    static void addIn(ArrayNode out, JsonNode record, String lang) {
        JsonNode r = in(record, lang);
        if (r != null)
            out.add(r);
    }

    /** The record in one language without the server's own keys; null if a text lacks it. */
    static JsonNode in(JsonNode v, String lang) {
        if (v.isArray()) {
            ArrayNode a = JSON.createArrayNode();
            for (JsonNode e : v) {
                JsonNode l = in(e, lang);
                if (l == null)
                    return null;
                a.add(l);
            }
            return a;
        }
        if (!v.isObject())
            return v;
        if (isTranslations(v))
            return v.get(lang);
        ObjectNode o = JSON.createObjectNode();
        for (Iterator<Map.Entry<String, JsonNode>> it = v.getFields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> f = it.next();
            if (f.getKey().startsWith("_"))
                continue;
            JsonNode l = in(f.getValue(), lang);
            if (l == null)
                return null;
            o.put(f.getKey(), l);
        }
        return o;
    }

    /** An object whose keys are all two-letter language codes. */
    static boolean isTranslations(JsonNode v) {
        for (Iterator<String> it = v.getFieldNames(); it.hasNext(); )
            if (!it.next().matches("[a-z]{2}"))
                return false;
        return v.size() > 0;
    }

    // ---- helpers ----

    static ObjectNode wrap(String key, JsonNode value) {
        ObjectNode o = JSON.createObjectNode();
        o.put(key, value);
        return o;
    }

    static ObjectNode inData(ObjectNode value) {
        return wrap("data", value);
    }

    static ObjectNode error(String message) {
        return wrap("error", JSON.getNodeFactory().textNode(message));
    }

    static Reply json(int status, JsonNode node) throws IOException {
        return new Reply(status, "application/json; charset=UTF-8", JSON.writeValueAsBytes(node));
    }

    static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}

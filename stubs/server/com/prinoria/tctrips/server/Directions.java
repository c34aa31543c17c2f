/*
 * Replacement for the Google Directions web service (part of MakerServer): a walking route from
 * origin to destination along the straight line between them, in a few steps, with Google's XML
 * shape and encoded polylines. Status NOT_FOUND when a point is missing or not a coordinate;
 * REQUEST_DENIED (DENIED) when asked over plain http.
 */
package com.prinoria.tctrips.server;

import java.util.Locale;
import java.util.Map;

/**
 * Builds a Directions-style XML reply from the query's origin and destination: xml() parses both
 * with point(), splits the straight line between them into STEPS equal steps, and writes each
 * step's locations, encoded polyline, distance and duration from amounts(), plus one compass
 * heading from bearing(). Unlike the real service, it ignores roads and any travel mode, always
 * answering WALKING at WALK_M_PER_S.
 */
class Directions {

    static final int STEPS = 3;
    static final double WALK_M_PER_S = 1.4;
    static final String[] EN = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
    static final String[] PL = {"północ", "północny wschód", "wschód", "południowy wschód", "południe",
            "południowy zachód", "zachód", "północny zachód"};

    static final String DENIED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n <status>REQUEST_DENIED</status>\n"
            + " <error_message>This API is served over https only.</error_message>\n</DirectionsResponse>\n";

    static String xml(Map<String, String> query) {
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        if (from == null || to == null)
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n <status>NOT_FOUND</status>\n</DirectionsResponse>\n";
        // Only "pl" changes the text; every other language gets English, whereas the real service
        // supports many languages.
        boolean pl = "pl".equals(query.get("language"));
        String heading = (pl ? PL : EN)[(int) Math.round(bearing(from, to) / 45) % 8];
        double[][] points = new double[STEPS + 1][];
        for (int i = 0; i <= STEPS; i++)
            points[i] = new double[]{from[0] + (to[0] - from[0]) * i / STEPS, from[1] + (to[1] - from[1]) * i / STEPS};
        double stepMetres = metres(from, to) / STEPS;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n <status>OK</status>\n <route>\n  <summary>")
                .append(heading).append("</summary>\n  <leg>\n");
        for (int i = 0; i < STEPS; i++) {
            String says = i == 0 ? (pl ? "Kieruj się na " : "Head ") : (pl ? "Idź dalej na " : "Continue ");
            if (i == STEPS - 1)
                says = (pl ? "Idź dalej na " : "Continue ") + "&lt;b&gt;" + heading + "&lt;/b&gt;&lt;div&gt;"
                        + (pl ? "Cel będzie przed Tobą" : "Destination will be ahead") + "&lt;/div&gt;";
            else
                says += "&lt;b&gt;" + heading + "&lt;/b&gt;";
            x.append("   <step>\n    <travel_mode>WALKING</travel_mode>\n");
            location(x, "start_location", points[i]);
            location(x, "end_location", points[i + 1]);
            x.append("    <polyline><points>").append(encode(points[i], points[i + 1])).append("</points></polyline>\n");
            amounts(x, stepMetres);
            x.append("    <html_instructions>").append(says).append("</html_instructions>\n");
            x.append("   </step>\n");
        }
        amounts(x, stepMetres * STEPS);
        location(x, "start_location", from);
        location(x, "end_location", to);
        return x.append("  </leg>\n  <overview_polyline><points>").append(encode(points))
                .append("</points></overview_polyline>\n </route>\n</DirectionsResponse>\n").toString();
    }

    /** "lat,lng" in degrees, or null. */
    static double[] point(String s) {
        // Only "lat,lng" pairs in range are accepted; a place name, which the real service
        // geocodes, gives null and so NOT_FOUND.
        try {
            String[] p = s.split(",");
            double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
            return p.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void location(StringBuilder x, String tag, double[] p) {
        x.append("    <").append(tag).append("><lat>").append(String.format(Locale.ROOT, "%.7f", p[0]))
                .append("</lat><lng>").append(String.format(Locale.ROOT, "%.7f", p[1])).append("</lng></").append(tag).append(">\n");
    }

    /** Duration first, then distance: the client reads every second text as a distance. */
    static void amounts(StringBuilder x, double metres) {
        long s = Math.round(metres / WALK_M_PER_S);
        long m = Math.round(metres);
        x.append("    <duration><value>").append(s).append("</value><text>").append(Math.max(1, Math.round(s / 60.0)))
                .append(" min</text></duration>\n    <distance><value>").append(m).append("</value><text>")
                .append(m < 1000 ? m + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000.0)).append("</text></distance>\n");
    }

    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Degrees clockwise from north. */
    static double bearing(double[] a, double[] b) {
        double la = Math.toRadians(a[0]), lb = Math.toRadians(b[0]), d = Math.toRadians(b[1] - a[1]);
        double deg = Math.toDegrees(Math.atan2(Math.sin(d) * Math.cos(lb), Math.cos(la) * Math.sin(lb) - Math.sin(la) * Math.cos(lb) * Math.cos(d)));
        return (deg + 360) % 360;
    }

    /** Google's encoded polyline: deltas of 1e-5 degrees, zigzag-signed, in 5-bit chunks offset by 63. */
    static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            chunk(sb, lat - lastLat);
            chunk(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    static void chunk(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        for (; v >= 0x20; v >>= 5)
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
        sb.append((char) (v + 63));
    }
}

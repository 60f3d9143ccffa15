/*
 * Stand-in for the elevation web service, which these machines cannot reach. It answers
 * GET /maps/api/elevation/json?locations=LAT,LON&key=K on 127.0.0.1 with the elevation of the
 * nearest place in stubs/elevations.csv (read from the project root). Run from the project root:
 *   java stubs/com/jalvirix/stubs/ElevationStub.java [port]
 */
package com.jalvirix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ElevationStub {

    /** Starts the stand-in on 127.0.0.1 and the given port, 0 for any free one. */
    public static HttpServer start(int port) throws IOException {
        List<double[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "elevations.csv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split(",");
            places.add(new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3])});
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/elevation/json", exchange -> answer(exchange, places));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<double[]> places) throws IOException {
        double lat = Double.NaN, lon = Double.NaN;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            // Only one LAT,LON pair is read, and the key is never checked. The real elevation
            // service takes several pipe-separated locations and refuses a request without a valid
            // key with REQUEST_DENIED.
            if (pair.startsWith("locations=")) {
                String[] latLon = pair.substring("locations=".length()).split(",");
                try {
                    lat = Double.parseDouble(latLon[0]);
                    lon = Double.parseDouble(latLon[1]);
                } catch (RuntimeException e) {
                    // stays NaN and is refused below
                }
            }
        }
        String body;
        int status;
        if (!(lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180)) {
            status = 400;
            body = "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
        } else {
            double[] nearest = null;
            double best = Double.MAX_VALUE;
            for (double[] place : places) {
                double dLat = place[0] - lat;
                double dLon = Math.abs(place[1] - lon);
                dLon = Math.min(dLon, 360 - dLon) * Math.cos(Math.toRadians((place[0] + lat) / 2));
                double distance = dLat * dLat + dLon * dLon;
                if (distance < best) {
                    best = distance;
                    nearest = place;
                }
            }
            status = 200;
            // The result has no resolution field and gives the elevation of the nearest listed
            // place. The real service interpolates the height at the point itself and reports the
            // resolution of that interpolation.
            body = String.format(Locale.US,
                    "{\"results\":[{\"elevation\":%s,\"location\":{\"lat\":%s,\"lng\":%s}}],\"status\":\"OK\"}",
                    nearest[2], lat, lon);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Elevation stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}

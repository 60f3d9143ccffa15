/*
 * Stand-in for the weather service (locationforecast 2.0, classic XML), which these machines
 * cannot reach. It answers GET /weatherapi/locationforecast/2.0/classic?lat=..&lon=..[&altitude=..]
 * on 127.0.0.1 with stubs/forecast.xml (read from the project root), every location set to the
 * requested place. Run from the project root:
 *   java stubs/com/jalvirix/stubs/WeatherStub.java [port]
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
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

public class WeatherStub {

    /** Starts the stand-in on 127.0.0.1 and the given port, 0 for any free one. */
    public static HttpServer start(int port) throws IOException {
        String sample = new String(Files.readAllBytes(Paths.get("stubs", "forecast.xml")), StandardCharsets.UTF_8);
        // If-Modified-Since has whole seconds.
        Instant started = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, sample, started));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String sample, Instant started) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        int status;
        String body = "";
        // Any User-Agent is accepted, and no Expires or Last-Modified header is sent. The real
        // service refuses requests without an identifying User-Agent and sets both headers.
        if (!exchange.getRequestURI().getPath().equals("/weatherapi/locationforecast/2.0/classic")) {
            status = 404;
        } else if (!params.containsKey("lat") || !params.containsKey("lon")) {
            status = 400;
        } else if (since != null
                && !ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().isBefore(started)) {
            status = 304;
        } else {
            // The same sample is served at any time, with only the location attributes rewritten.
            // The real forecast differs from place to place and changes over time.
            status = 200;
            body = sample.replaceAll("latitude=\"[^\"]*\"", "latitude=\"" + params.get("lat") + "\"")
                    .replaceAll("longitude=\"[^\"]*\"", "longitude=\"" + params.get("lon") + "\"");
            if (params.containsKey("altitude")) {
                body = body.replaceAll("altitude=\"[^\"]*\"", "altitude=\"" + params.get("altitude") + "\"");
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Weather stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}

// Stand-in for the weather providers' web services: a small HTTP server on loopback that answers
// the current conditions of the place in a data file (stubs/weather/places.csv: name, lat, lon,
// tempF, WMO code) nearest to the asked latitude/longitude, as {"place":..,"tempF":..,"code":..}.
// The two providers of weather_array differ only in path and query:
//   provider 1: GET /current?lat=LAT&lon=LON
//   provider 2: GET /v2/conditions?latlon=LAT,LON
// Run: java -cp target/classes com.peltera.watchface.roboxic.standins.WeatherServer [port] [file]
package com.peltera.watchface.roboxic.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherServer {

    private final List<String[]> places = new ArrayList<>();
    private final HttpServer server;
    private volatile String lastRequest;

    /** Port 0 takes a free port. */
    public WeatherServer(int port, File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) places.add(line.split(","));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::answer);
    }

    public WeatherServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Path and query of the last request, to tell which provider was asked. */
    public String lastRequest() {
        return lastRequest;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        lastRequest = path + "?" + query;
        int status = 200;
        String body;
        try {
            double lat, lon;
            if (path.equals("/current")) {
                lat = Double.parseDouble(param(query, "lat"));
                lon = Double.parseDouble(param(query, "lon"));
            } else if (path.equals("/v2/conditions")) {
                String[] latlon = param(query, "latlon").split(",");
                lat = Double.parseDouble(latlon[0]);
                lon = Double.parseDouble(latlon[1]);
            } else {
                throw new IllegalStateException("no such path");
            }
            String[] place = nearest(lat, lon);
            body = String.format(Locale.US, "{\"place\":\"%s\",\"tempF\":%s,\"code\":%s}", place[0], place[3].trim(), place[4].trim());
        } catch (IllegalStateException e) {
            status = 404;
            body = "{\"error\":\"" + path + "\"}";
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":\"bad query\"}";
        }
        System.out.println("WeatherServer " + status + " " + lastRequest + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        throw new IllegalArgumentException("missing " + name);
    }

    /** Nearest by distance on a flat map with longitude shrunk by the latitude's cosine. */
    private String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] place : places) {
            double dLat = Double.parseDouble(place[1]) - lat;
            double dLon = (Double.parseDouble(place[2]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        if (best == null) throw new IllegalStateException("no places");
        return best;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/weather/places.csv");
        new WeatherServer(port, data).start();
        System.out.println("WeatherServer on http://localhost:" + port + "/ from " + data);
    }
}

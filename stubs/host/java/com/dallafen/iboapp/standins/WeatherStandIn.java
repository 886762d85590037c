// Stand-in for the weather chain that utility/Utils points at: public-IP lookups (/ip/first,
// /ip/second), IP to location (/geo/{ip}) and current weather (/weather?lat=..&lon=..&APPID=..).
// Answers come from the tables in stubs/data/weather.json; the IPs are only text.
package com.dallafen.iboapp.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

final class WeatherStandIn implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        StandInServers.drainBody(ex);
        String path = ex.getRequestURI().getPath();
        JsonObject tables = StandInServers.readData("weather.json");
        if (path.startsWith("/ip/")) {
            JsonObject ips = tables.getAsJsonObject("public_ips");
            String which = path.substring("/ip/".length());
            if (ips.has(which)) {
                StandInServers.sendText(ex, 200, ips.get(which).getAsString() + "\n");
            } else {
                StandInServers.sendText(ex, 404, "not found\n");
            }
        } else if (path.startsWith("/geo/")) {
            geo(ex, tables, path.substring("/geo/".length()).trim());
        } else if (path.equals("/weather") || path.equals("/weather/")) {
            // Only lat and lon are read; the APPID key is never checked, so this stub answers with
            // any key or none, while a real weather API refuses a missing or wrong key.
            weather(ex, tables, StandInServers.query(ex));
        } else {
            StandInServers.sendText(ex, 404, "not found\n");
        }
    }

    /** {"lat": "..", "lon": "..", "city": ".."}, lat/lon as strings (MenuFragment getString). */
    private static void geo(HttpExchange ex, JsonObject tables, String ip) throws IOException {
        JsonObject locations = tables.getAsJsonObject("ip_locations");
        JsonObject body = new JsonObject();
        if (!locations.has(ip)) {
            body.addProperty("status", "fail");
            body.addProperty("message", "unknown address");
            body.addProperty("query", ip);
            StandInServers.sendJson(ex, 404, body);
            return;
        }
        JsonObject loc = locations.getAsJsonObject(ip);
        body.addProperty("status", "success");
        body.addProperty("query", ip);
        body.addProperty("lat", loc.get("lat").getAsString());
        body.addProperty("lon", loc.get("lon").getAsString());
        body.addProperty("city", loc.get("city").getAsString());
        StandInServers.sendJson(ex, 200, body);
    }

    /** Current-weather shape {name, coord, main {temp, temp_min, temp_max}, weather [..]} (kelvin). */
    private static void weather(HttpExchange ex, JsonObject tables, Map<String, String> q) throws IOException {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("lon"));
        } catch (RuntimeException e) {
            JsonObject err = new JsonObject();
            err.addProperty("cod", "400");
            err.addProperty("message", "wrong latitude or longitude");
            StandInServers.sendJson(ex, 400, err);
            return;
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : tables.getAsJsonArray("stations")) {
            JsonObject st = e.getAsJsonObject();
            double dLat = st.get("lat").getAsDouble() - lat;
            double dLon = st.get("lon").getAsDouble() - lon;
            double d = dLat * dLat + dLon * dLon;
            if (d < best) {
                best = d;
                nearest = st;
            }
        }
        if (nearest == null) {
            JsonObject err = new JsonObject();
            err.addProperty("cod", "404");
            err.addProperty("message", "no station");
            StandInServers.sendJson(ex, 404, err);
            return;
        }
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", lon);
        coord.addProperty("lat", lat);
        JsonObject w = new JsonObject();
        w.addProperty("main", nearest.get("main").getAsString());
        w.addProperty("description", nearest.get("description").getAsString());
        w.addProperty("icon", nearest.get("icon").getAsString());
        JsonArray weather = new JsonArray();
        weather.add(w);
        JsonObject main = new JsonObject();
        main.addProperty("temp", nearest.get("temp").getAsDouble());
        // feels_like is copied from temp in this stub; a real current-weather answer works out its
        // own felt temperature.
        main.addProperty("feels_like", nearest.get("temp").getAsDouble());
        main.addProperty("temp_min", nearest.get("temp_min").getAsDouble());
        main.addProperty("temp_max", nearest.get("temp_max").getAsDouble());
        main.addProperty("pressure", nearest.get("pressure").getAsInt());
        main.addProperty("humidity", nearest.get("humidity").getAsInt());
        JsonObject body = new JsonObject();
        body.add("coord", coord);
        body.add("weather", weather);
        body.add("main", main);
        // dt is the time of the request here, not the time of the reading as a real weather
        // service gives it.
        body.addProperty("dt", System.currentTimeMillis() / 1000L);
        body.addProperty("name", nearest.get("city").getAsString());
        body.addProperty("cod", 200);
        StandInServers.sendJson(ex, 200, body);
    }
}

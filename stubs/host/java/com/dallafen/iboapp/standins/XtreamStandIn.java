// Stand-in for an Xtream panel (the player_api.php actions of network/XtreamService.kt, get.php,
// stream paths /live|movie|series/user/pass/id.ext) and for a plain M3U playlist host
// (/playlist/all.m3u). Every answer is computed from stubs/data/catalogue.json.
package com.dallafen.iboapp.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * JSON types follow the app's Gson models (models/Xtream*.kt): ids of categories are strings,
 * stream ids and num are numbers, episode ids and numbers are strings, and so on.
 *
 * <p>Wrong username/password (or an expired account): account info answers 200
 * {"user_info":{"auth":0}}; every action answers 401 with the same body, so the app's suspend
 * calls throw and SplashActivityK.loadOnlinePlaylist ends in its download-failure path; streams
 * answer 401.
 */
final class XtreamStandIn implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        StandInServers.drainBody(ex);
        String path = ex.getRequestURI().getPath();
        JsonObject cat = StandInServers.readData("catalogue.json");
        Map<String, String> q = StandInServers.query(ex);
        if (path.equals("/player_api.php")) {
            playerApi(ex, cat, q);
        } else if (path.equals("/get.php")) {
            if (!valid(cat, q.get("username"), q.get("password"))) {
                StandInServers.sendJson(ex, 401, authFailed());
            } else {
                // The type and output query parameters are not read. This stub always answers the
                // m3u_plus form with .ts live URLs, while a real panel's get.php changes the list
                // and its stream URLs with them.
                sendM3u(ex, cat);
            }
        } else if (path.equals("/playlist/all.m3u")) {
            sendM3u(ex, cat);
        } else if (path.startsWith("/live/") || path.startsWith("/movie/") || path.startsWith("/series/")) {
            stream(ex, cat, path);
        } else {
            StandInServers.sendText(ex, 404, "not found\n");
        }
    }

    // ---- player_api.php ------------------------------------------------------------------------

    private void playerApi(HttpExchange ex, JsonObject cat, Map<String, String> q) throws IOException {
        String user = q.get("username");
        String pass = q.get("password");
        String action = q.getOrDefault("action", "");
        if (action.isEmpty()) {
            StandInServers.sendJson(ex, 200, credentialsMatch(cat, user, pass) ? accountInfo(cat) : authFailed());
            return;
        }
        if (!valid(cat, user, pass)) {
            StandInServers.sendJson(ex, 401, authFailed());
            return;
        }
        String categoryId = q.get("category_id");
        switch (action) {
            case "get_live_categories":
                StandInServers.sendJson(ex, 200, categories(cat.getAsJsonArray("live_categories")));
                return;
            case "get_vod_categories":
                StandInServers.sendJson(ex, 200, categories(cat.getAsJsonArray("vod_categories")));
                return;
            case "get_series_categories":
                StandInServers.sendJson(ex, 200, categories(cat.getAsJsonArray("series_categories")));
                return;
            case "get_live_streams":
                StandInServers.sendJson(ex, 200, liveStreams(cat, categoryId));
                return;
            case "get_vod_streams":
                StandInServers.sendJson(ex, 200, vodStreams(cat, categoryId));
                return;
            case "get_series":
                StandInServers.sendJson(ex, 200, seriesList(cat, categoryId));
                return;
            case "get_vod_info": {
                JsonObject movie = findById(cat.getAsJsonArray("movies"), "stream_id", q.get("vod_id"));
                if (movie == null) {
                    StandInServers.sendJson(ex, 404, error("vod not found"));
                } else {
                    StandInServers.sendJson(ex, 200, vodInfo(movie));
                }
                return;
            }
            case "get_series_info": {
                JsonObject series = findById(cat.getAsJsonArray("series"), "series_id", q.get("series_id"));
                if (series == null) {
                    StandInServers.sendJson(ex, 404, error("series not found"));
                } else {
                    StandInServers.sendJson(ex, 200, seriesInfo(series));
                }
                return;
            }
            case "get_short_epg":
                StandInServers.sendJson(ex, 200, shortEpg(cat, q.get("stream_id"), q.get("limit")));
                return;
            default:
                StandInServers.sendJson(ex, 400, error("unknown action " + action));
        }
    }

    private static boolean credentialsMatch(JsonObject cat, String user, String pass) {
        JsonObject acc = cat.getAsJsonObject("account");
        return user != null && pass != null
                && user.equals(str(acc, "username")) && pass.equals(str(acc, "password"));
    }

    /** Right credentials and an account that has not expired. */
    private static boolean valid(JsonObject cat, String user, String pass) {
        return credentialsMatch(cat, user, pass) && !expired(cat.getAsJsonObject("account"));
    }

    private static boolean expired(JsonObject acc) {
        JsonElement exp = acc.get("exp_date");
        return exp != null && !exp.isJsonNull() && exp.getAsLong() < nowSeconds();
    }

    private static JsonObject authFailed() {
        JsonObject info = new JsonObject();
        info.addProperty("auth", 0);
        JsonObject body = new JsonObject();
        body.add("user_info", info);
        return body;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    /** XtreamUserInfoModel: user_info {username, status, exp_date (unix seconds as a string)}. */
    private static JsonObject accountInfo(JsonObject cat) {
        JsonObject acc = cat.getAsJsonObject("account");
        JsonObject ui = new JsonObject();
        ui.addProperty("username", str(acc, "username"));
        ui.addProperty("password", str(acc, "password"));
        ui.addProperty("message", "");
        ui.addProperty("auth", 1);
        ui.addProperty("status", expired(acc) ? "Expired" : "Active");
        JsonElement exp = acc.get("exp_date");
        if (exp == null || exp.isJsonNull()) {
            ui.add("exp_date", JsonNull.INSTANCE);
        } else {
            ui.addProperty("exp_date", exp.getAsString());
        }
        ui.addProperty("is_trial", str(acc, "is_trial").isEmpty() ? "0" : str(acc, "is_trial"));
        // active_cons is always "0" in this stub, whatever streams are open; a panel reports the
        // connections in use.
        ui.addProperty("active_cons", "0");
        ui.addProperty("created_at", str(acc, "created_at"));
        ui.addProperty("max_connections", str(acc, "max_connections"));
        JsonArray formats = new JsonArray();
        formats.add("ts");
        ui.add("allowed_output_formats", formats);

        JsonObject si = new JsonObject();
        si.addProperty("url", StandInServers.HOST);
        si.addProperty("port", String.valueOf(StandInServers.PORT));
        si.addProperty("https_port", "");
        si.addProperty("server_protocol", "http");
        si.addProperty("rtmp_port", "");
        String tz = cat.has("server") ? str(cat.getAsJsonObject("server"), "timezone") : "UTC";
        si.addProperty("timezone", tz.isEmpty() ? "UTC" : tz);
        long now = nowSeconds();
        si.addProperty("timestamp_now", now);
        si.addProperty("time_now", formatTime(now));

        JsonObject body = new JsonObject();
        body.add("user_info", ui);
        body.add("server_info", si);
        return body;
    }

    /** XtreamCategoryModel: category_id (string), category_name, parent_id (number). */
    private static JsonArray categories(JsonArray source) {
        JsonArray out = new JsonArray();
        for (JsonElement e : source) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("category_id", str(c, "category_id"));
            o.addProperty("category_name", str(c, "category_name"));
            o.addProperty("parent_id", 0);
            out.add(o);
        }
        return out;
    }

    /** XtreamChannelModel. num counts over the whole list, so it does not change with a filter. */
    private static JsonArray liveStreams(JsonObject cat, String categoryId) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : cat.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            num++;
            if (!inCategory(c, categoryId)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("num", num);
            o.addProperty("name", str(c, "name"));
            o.addProperty("stream_type", "live");
            o.addProperty("stream_id", c.get("stream_id").getAsInt());
            o.addProperty("stream_icon", str(c, "icon"));
            JsonElement epgId = c.get("epg_channel_id");
            o.add("epg_channel_id", epgId == null ? JsonNull.INSTANCE : epgId);
            o.addProperty("added", str(c, "added"));
            o.addProperty("category_id", str(c, "category_id"));
            o.add("category_ids", categoryIds(c));
            o.addProperty("custom_sid", "");
            // tv_archive and tv_archive_duration are always 0 here, so no channel is ever offered
            // with catch-up. A panel reports each channel's own archive.
            o.addProperty("tv_archive", 0);
            o.addProperty("direct_source", "");
            o.addProperty("tv_archive_duration", 0);
            o.addProperty("thumbnail", "");
            out.add(o);
        }
        return out;
    }

    /** XtreamMovieModel: rating, rating_5based and episode_run_time are strings here. */
    private static JsonArray vodStreams(JsonObject cat, String categoryId) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : cat.getAsJsonArray("movies")) {
            JsonObject m = e.getAsJsonObject();
            num++;
            if (!inCategory(m, categoryId)) {
                continue;
            }
            double rating = m.get("rating").getAsDouble();
            JsonObject o = new JsonObject();
            o.addProperty("num", num);
            o.addProperty("name", str(m, "name"));
            o.addProperty("title", str(m, "name"));
            o.addProperty("year", year(m));
            o.addProperty("stream_type", "movie");
            o.addProperty("stream_id", m.get("stream_id").getAsInt());
            o.addProperty("stream_icon", str(m, "icon"));
            o.addProperty("rating", String.valueOf(rating));
            o.addProperty("rating_5based", String.valueOf(fiveBased(rating)));
            o.addProperty("added", str(m, "added"));
            o.addProperty("plot", str(m, "plot"));
            o.addProperty("cast", str(m, "cast"));
            o.addProperty("director", str(m, "director"));
            o.addProperty("genre", str(m, "genre"));
            o.addProperty("release_date", str(m, "release_date"));
            o.addProperty("youtube_trailer", "");
            o.addProperty("episode_run_time", String.valueOf(m.get("duration_secs").getAsInt() / 60));
            o.addProperty("category_id", str(m, "category_id"));
            o.add("category_ids", categoryIds(m));
            o.addProperty("container_extension", str(m, "container_extension"));
            o.addProperty("custom_sid", "");
            o.addProperty("direct_source", "");
            out.add(o);
        }
        return out;
    }

    /** XtreamSeriesModel: rating is a string, rating_5based a number. */
    private static JsonArray seriesList(JsonObject cat, String categoryId) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : cat.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            num++;
            if (!inCategory(s, categoryId)) {
                continue;
            }
            double rating = s.get("rating").getAsDouble();
            JsonObject o = new JsonObject();
            o.addProperty("num", num);
            o.addProperty("name", str(s, "name"));
            o.addProperty("title", str(s, "name"));
            o.addProperty("year", year(s));
            o.addProperty("stream_type", "series");
            o.addProperty("series_id", s.get("series_id").getAsInt());
            o.addProperty("cover", str(s, "icon"));
            o.addProperty("plot", str(s, "plot"));
            o.addProperty("cast", str(s, "cast"));
            o.addProperty("director", str(s, "director"));
            o.addProperty("genre", str(s, "genre"));
            o.addProperty("release_date", str(s, "release_date"));
            o.addProperty("releaseDate", str(s, "release_date"));
            o.addProperty("last_modified", str(s, "last_modified"));
            o.addProperty("rating", String.valueOf(rating));
            o.addProperty("rating_5based", fiveBased(rating));
            o.add("backdrop_path", new JsonArray());
            o.addProperty("youtube_trailer", "");
            o.addProperty("episode_run_time", str(s, "episode_run_time"));
            o.addProperty("category_id", str(s, "category_id"));
            o.add("category_ids", categoryIds(s));
            out.add(o);
        }
        return out;
    }

    /** XtreamMovieInfoModel: {info {...}, movie_data {...}}. */
    private static JsonObject vodInfo(JsonObject m) {
        int secs = m.get("duration_secs").getAsInt();
        JsonObject info = new JsonObject();
        info.addProperty("name", str(m, "name"));
        info.addProperty("o_name", str(m, "name"));
        info.addProperty("cover_big", str(m, "icon"));
        info.addProperty("movie_image", str(m, "icon"));
        info.addProperty("release_date", str(m, "release_date"));
        info.addProperty("releasedate", str(m, "release_date"));
        info.addProperty("episode_run_time", secs / 60);
        info.addProperty("youtube_trailer", "");
        info.addProperty("director", str(m, "director"));
        info.addProperty("actors", str(m, "cast"));
        info.addProperty("cast", str(m, "cast"));
        info.addProperty("description", str(m, "plot"));
        info.addProperty("plot", str(m, "plot"));
        info.addProperty("age", str(m, "age"));
        info.addProperty("mpaa_rating", str(m, "age"));
        info.addProperty("rating_count_kinopoisk", 0);
        info.addProperty("kinopoisk_url", "");
        info.addProperty("country", str(m, "country"));
        info.addProperty("genre", str(m, "genre"));
        info.add("backdrop_path", new JsonArray());
        info.addProperty("duration_secs", secs);
        info.addProperty("duration", duration(secs));
        // bitrate, tmdb_id, backdrop_path and subtitles are fixed zero or empty values in this
        // stub, not taken from the catalogue as a panel fills them.
        info.addProperty("bitrate", 0);
        info.addProperty("rating", m.get("rating").getAsDouble());
        info.add("subtitles", new JsonArray());
        info.addProperty("tmdb_id", 0);

        JsonObject data = new JsonObject();
        data.addProperty("stream_id", m.get("stream_id").getAsInt());
        data.addProperty("name", str(m, "name"));
        data.addProperty("title", str(m, "name"));
        data.addProperty("year", year(m));
        data.addProperty("added", str(m, "added"));
        data.addProperty("category_id", str(m, "category_id"));
        data.add("category_ids", categoryIds(m));
        data.addProperty("container_extension", str(m, "container_extension"));
        data.addProperty("custom_sid", "");
        data.addProperty("direct_source", "");

        JsonObject body = new JsonObject();
        body.add("info", info);
        body.add("movie_data", data);
        return body;
    }

    /**
     * XtreamSeriesInfoModel: seasons [{id, season_number, episode_count (numbers), ...}], info
     * {...}, episodes {"1": [{id, episode_num, season (strings), ...}], "2": [...]}.
     */
    private static JsonObject seriesInfo(JsonObject s) {
        int seriesId = s.get("series_id").getAsInt();
        double rating = s.get("rating").getAsDouble();
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        for (JsonElement se : s.getAsJsonArray("seasons")) {
            JsonObject season = se.getAsJsonObject();
            int number = season.get("season_number").getAsInt();
            JsonArray eps = season.getAsJsonArray("episodes");
            JsonObject so = new JsonObject();
            so.addProperty("air_date", str(season, "air_date"));
            so.addProperty("episode_count", eps.size());
            so.addProperty("id", seriesId * 100 + number);
            so.addProperty("name", "Season " + number);
            so.addProperty("overview", str(season, "overview"));
            so.addProperty("season_number", number);
            so.addProperty("cover", str(s, "icon"));
            so.addProperty("cover_big", str(s, "icon"));
            seasons.add(so);

            JsonArray list = new JsonArray();
            int episodeNum = 0;
            for (JsonElement ee : eps) {
                JsonObject ep = ee.getAsJsonObject();
                episodeNum++;
                int secs = ep.get("duration_secs").getAsInt();
                JsonObject epInfo = new JsonObject();
                epInfo.addProperty("movie_image", str(s, "icon"));
                epInfo.addProperty("plot", str(ep, "plot"));
                epInfo.addProperty("releasedate", str(season, "air_date"));
                epInfo.addProperty("rating", rating);
                epInfo.addProperty("duration_secs", secs);
                epInfo.addProperty("duration", duration(secs));
                epInfo.addProperty("bitrate", 0);

                JsonObject eo = new JsonObject();
                eo.addProperty("id", String.valueOf(ep.get("id").getAsInt()));
                eo.addProperty("episode_num", String.valueOf(episodeNum));
                eo.addProperty("title", episodeTitle(s, number, episodeNum) + " - " + str(ep, "title"));
                eo.addProperty("container_extension", str(ep, "container_extension"));
                eo.add("info", epInfo);
                eo.addProperty("custom_sid", "");
                eo.addProperty("added", str(ep, "added"));
                eo.addProperty("season", String.valueOf(number));
                eo.addProperty("direct_source", "");
                eo.add("subtitles", new JsonArray());
                list.add(eo);
            }
            episodes.add(String.valueOf(number), list);
        }

        JsonObject info = new JsonObject();
        info.addProperty("name", str(s, "name"));
        info.addProperty("title", str(s, "name"));
        info.addProperty("year", year(s));
        info.addProperty("cover", str(s, "icon"));
        info.addProperty("plot", str(s, "plot"));
        info.addProperty("cast", str(s, "cast"));
        info.addProperty("director", str(s, "director"));
        info.addProperty("genre", str(s, "genre"));
        info.addProperty("release_date", str(s, "release_date"));
        info.addProperty("releaseDate", str(s, "release_date"));
        info.addProperty("last_modified", str(s, "last_modified"));
        info.addProperty("rating", String.valueOf(rating));
        info.addProperty("rating_5based", String.valueOf(fiveBased(rating)));
        info.add("backdrop_path", new JsonArray());
        info.addProperty("youtube_trailer", "");
        info.addProperty("episode_run_time", str(s, "episode_run_time"));
        info.addProperty("category_id", str(s, "category_id"));

        JsonObject body = new JsonObject();
        body.add("seasons", seasons);
        body.add("info", info);
        body.add("episodes", episodes);
        return body;
    }

    /**
     * XtreamEpgInfoModel: the channel's programmes repeat back to back from midnight UTC; the
     * answer starts with the one airing now. Title and description are base64, as panels send.
     */
    private static JsonObject shortEpg(JsonObject cat, String streamId, String limitParam) {
        JsonArray listings = new JsonArray();
        JsonObject channel = findById(cat.getAsJsonArray("channels"), "stream_id", streamId);
        JsonElement epgChannelId = channel == null ? null : channel.get("epg_channel_id");
        if (channel != null && channel.has("epg") && channel.getAsJsonArray("epg").size() > 0
                && epgChannelId != null && !epgChannelId.isJsonNull()) {
            JsonArray progs = channel.getAsJsonArray("epg");
            int limit = 4;
            try {
                if (limitParam != null) {
                    limit = Math.max(1, Math.min(50, Integer.parseInt(limitParam)));
                }
            } catch (NumberFormatException ignored) {
                // keep the default
            }
            long cycle = 0;
            for (JsonElement p : progs) {
                cycle += p.getAsJsonObject().get("minutes").getAsLong() * 60;
            }
            long now = nowSeconds();
            long dayStart = now - Math.floorMod(now, 86400L);
            long cycleStart = dayStart + ((now - dayStart) / cycle) * cycle;
            long slotBase = ((now - dayStart) / cycle) * progs.size();
            // find the programme airing now
            int i = 0;
            long start = cycleStart;
            while (true) {
                long len = progs.get(i).getAsJsonObject().get("minutes").getAsLong() * 60;
                if (start + len > now) {
                    break;
                }
                start += len;
                i++;
            }
            String epgChannel = epgChannelId.getAsString();
            int sid = channel.get("stream_id").getAsInt();
            for (int n = 0; n < limit; n++) {
                int idx = (i + n) % progs.size();
                JsonObject p = progs.get(idx).getAsJsonObject();
                long end = start + p.get("minutes").getAsLong() * 60;
                long slot = slotBase + i + n;
                JsonObject o = new JsonObject();
                o.addProperty("id", sid * 1000 + (int) (slot % 1000));
                o.addProperty("epg_id", String.valueOf(sid));
                o.addProperty("title", b64(str(p, "title")));
                o.addProperty("lang", "en");
                o.addProperty("start", formatTime(start));
                o.addProperty("end", formatTime(end));
                o.addProperty("stop", formatTime(end));
                o.addProperty("description", b64(str(p, "description")));
                o.addProperty("channel_id", epgChannel);
                o.addProperty("start_timestamp", String.valueOf(start));
                o.addProperty("stop_timestamp", String.valueOf(end));
                listings.add(o);
                start = end;
            }
        }
        JsonObject body = new JsonObject();
        body.add("epg_listings", listings);
        return body;
    }

    // ---- M3U -----------------------------------------------------------------------------------

    /**
     * The catalogue as m3u_plus, in the form IboRepository.saveChannelList parses: tvg-name before
     * group-title, the URL on the next line; movie URLs hold "movie/", episode URLs "series/".
     * Entries are grouped by kind, then by category, so each group's entries follow each other.
     */
    static String m3u(JsonObject cat) {
        JsonObject acc = cat.getAsJsonObject("account");
        String user = str(acc, "username");
        String pass = str(acc, "password");
        String base = StandInServers.BASE;
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (JsonElement ce : cat.getAsJsonArray("live_categories")) {
            JsonObject c = ce.getAsJsonObject();
            for (JsonElement e : cat.getAsJsonArray("channels")) {
                JsonObject ch = e.getAsJsonObject();
                if (!str(ch, "category_id").equals(str(c, "category_id"))) {
                    continue;
                }
                JsonElement epgId = ch.get("epg_channel_id");
                entry(sb, epgId == null || epgId.isJsonNull() ? "" : epgId.getAsString(), str(ch, "name"),
                        str(ch, "icon"), str(c, "category_name"),
                        base + "/live/" + user + "/" + pass + "/" + ch.get("stream_id").getAsInt() + ".ts");
            }
        }
        for (JsonElement ce : cat.getAsJsonArray("vod_categories")) {
            JsonObject c = ce.getAsJsonObject();
            for (JsonElement e : cat.getAsJsonArray("movies")) {
                JsonObject m = e.getAsJsonObject();
                if (!str(m, "category_id").equals(str(c, "category_id"))) {
                    continue;
                }
                entry(sb, "", str(m, "name"), str(m, "icon"), str(c, "category_name"),
                        base + "/movie/" + user + "/" + pass + "/" + m.get("stream_id").getAsInt()
                                + "." + str(m, "container_extension"));
            }
        }
        for (JsonElement ce : cat.getAsJsonArray("series_categories")) {
            JsonObject c = ce.getAsJsonObject();
            for (JsonElement e : cat.getAsJsonArray("series")) {
                JsonObject s = e.getAsJsonObject();
                if (!str(s, "category_id").equals(str(c, "category_id"))) {
                    continue;
                }
                for (JsonElement se : s.getAsJsonArray("seasons")) {
                    JsonObject season = se.getAsJsonObject();
                    int number = season.get("season_number").getAsInt();
                    int episodeNum = 0;
                    for (JsonElement ee : season.getAsJsonArray("episodes")) {
                        JsonObject ep = ee.getAsJsonObject();
                        episodeNum++;
                        entry(sb, "", episodeTitle(s, number, episodeNum), str(s, "icon"),
                                str(c, "category_name"),
                                base + "/series/" + user + "/" + pass + "/" + ep.get("id").getAsInt()
                                        + "." + str(ep, "container_extension"));
                    }
                }
            }
        }
        return sb.toString();
    }

    private static void entry(StringBuilder sb, String tvgId, String name, String logo, String group, String url) {
        sb.append("#EXTINF:-1 tvg-id=\"").append(attr(tvgId))
                .append("\" tvg-name=\"").append(attr(name))
                .append("\" tvg-logo=\"").append(attr(logo))
                .append("\" group-title=\"").append(attr(group))
                .append("\",").append(name.replace('\n', ' ')).append('\n')
                .append(url).append('\n');
    }

    private static void sendM3u(HttpExchange ex, JsonObject cat) throws IOException {
        StandInServers.send(ex, 200, "audio/x-mpegurl; charset=utf-8", m3u(cat).getBytes(StandardCharsets.UTF_8));
    }

    // ---- streams -------------------------------------------------------------------------------

    /** /live/u/p/ID.ts, /movie/u/p/ID.EXT, /series/u/p/EPISODE_ID.EXT: a few bytes, not video. */
    private static void stream(HttpExchange ex, JsonObject cat, String path) throws IOException {
        String[] parts = path.substring(1).split("/");
        if (parts.length != 4) {
            StandInServers.sendText(ex, 404, "not found\n");
            return;
        }
        if (!valid(cat, parts[1], parts[2])) {
            StandInServers.sendText(ex, 401, "unauthorized\n");
            return;
        }
        int dot = parts[3].lastIndexOf('.');
        String id = dot < 0 ? parts[3] : parts[3].substring(0, dot);
        String ext = dot < 0 ? "" : parts[3].substring(dot + 1);
        String expectedExt = null;
        switch (parts[0]) {
            case "live":
                // A known live channel is served only as .ts. Any other extension, such as m3u8,
                // gets 404 in this stub, while a panel also serves live channels as HLS.
                expectedExt = findById(cat.getAsJsonArray("channels"), "stream_id", id) != null ? "ts" : null;
                break;
            case "movie": {
                JsonObject m = findById(cat.getAsJsonArray("movies"), "stream_id", id);
                expectedExt = m == null ? null : str(m, "container_extension");
                break;
            }
            case "series": {
                JsonObject ep = findEpisode(cat, id);
                expectedExt = ep == null ? null : str(ep, "container_extension");
                break;
            }
            default:
                break;
        }
        if (expectedExt == null || !expectedExt.equals(ext)) {
            StandInServers.sendText(ex, 404, "not found\n");
            return;
        }
        // One MPEG-TS null packet: enough bytes to answer, nothing is decoded here.
        byte[] bytes = new byte[188];
        Arrays.fill(bytes, (byte) 0xFF);
        bytes[0] = 0x47;
        bytes[1] = 0x1F;
        bytes[2] = (byte) 0xFF;
        bytes[3] = 0x10;
        StandInServers.send(ex, 200, contentType(ext), bytes);
    }

    private static String contentType(String ext) {
        switch (ext) {
            case "ts":
                return "video/mp2t";
            case "mp4":
                return "video/mp4";
            case "mkv":
                return "video/x-matroska";
            case "avi":
                return "video/x-msvideo";
            default:
                return "application/octet-stream";
        }
    }

    // ---- small helpers -------------------------------------------------------------------------

    private static JsonObject findEpisode(JsonObject cat, String id) {
        for (JsonElement e : cat.getAsJsonArray("series")) {
            for (JsonElement se : e.getAsJsonObject().getAsJsonArray("seasons")) {
                JsonObject ep = findById(se.getAsJsonObject().getAsJsonArray("episodes"), "id", id);
                if (ep != null) {
                    return ep;
                }
            }
        }
        return null;
    }

    private static JsonObject findById(JsonArray items, String key, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(id.trim())) {
                return o;
            }
        }
        return null;
    }

    private static boolean inCategory(JsonObject item, String categoryId) {
        return categoryId == null || categoryId.isEmpty() || categoryId.equals(str(item, "category_id"));
    }

    private static JsonArray categoryIds(JsonObject item) {
        JsonArray ids = new JsonArray();
        try {
            ids.add(Integer.parseInt(str(item, "category_id")));
        } catch (NumberFormatException ignored) {
            // a non-numeric category id has no numeric form
        }
        return ids;
    }

    /** "Northern Line S01E02": the form the app's progress title picks up. */
    private static String episodeTitle(JsonObject series, int season, int episode) {
        return String.format(Locale.ROOT, "%s S%02dE%02d", str(series, "name"), season, episode);
    }

    private static String year(JsonObject item) {
        String date = str(item, "release_date");
        return date.length() >= 4 ? date.substring(0, 4) : "";
    }

    private static double fiveBased(double rating) {
        return Math.round(rating * 5) / 10.0;
    }

    private static String duration(int secs) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", secs / 3600, (secs / 60) % 60, secs % 60);
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String attr(String s) {
        return s.replace('"', '\'').replace('\n', ' ');
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String formatTime(long epochSeconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(epochSeconds * 1000L));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}

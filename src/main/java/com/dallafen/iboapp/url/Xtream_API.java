/*
 * Static builders that join the shared baseUrl with credentials and ids into Xtream stream and
 * info addresses. Each method only concatenates strings, so nothing is URL-encoded, and a baseUrl
 * that is still empty yields a path with no host.
 */
package com.dallafen.iboapp.url;

/**
 * Stream addresses of an Xtream playlist, built on baseUrl ("scheme://authority", no trailing
 * "/"), which is set when the playlist is loaded.
 */
public class Xtream_API {
    /**
     * Global and mutable: each builder reads it at call time, so loading another playlist changes
     * every address built afterwards.
     */
    public static String baseUrl = "";

    public static String getLiveStreamURL(String userName, String password, int streamId) {
        return baseUrl + "/live/" + userName + "/" + password + "/" + streamId + ".ts";
    }

    public static String getMovieStreamUrl(String userName, String password, int streamId, String extension) {
        return baseUrl + "/movie/" + userName + "/" + password + "/" + streamId + "." + extension;
    }

    public static String getSeriesUrlInfo(String userName, String password, String seriesId) {
        return baseUrl + "/player_api.php?username=" + userName + "&password=" + password
                + "&action=get_series_info&series_id=" + seriesId;
    }

    public static String getEpisodeStreamUrl(String userName, String password, int episodeId, String extension) {
        return baseUrl + "/series/" + userName + "/" + password + "/" + episodeId + "." + extension;
    }
}

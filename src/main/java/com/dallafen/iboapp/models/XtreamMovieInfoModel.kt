/*
 * Holds one movie's details as two nested immutable records: descriptive metadata in Info, and
 * stream and catalogue fields in MovieData.
 */
package com.dallafen.iboapp.models

/**
 * Both parts are non-nullable, so an instance always carries both; generated equality compares
 * them field by field.
 */
data class XtreamMovieInfoModel(
    val info: Info,
    val movie_data: MovieData
) {
    /**
     * Every property is non-nullable, so each value must be supplied; only subtitles allows null
     * elements.
     */
    data class Info(
        val actors: String,
        val age: String,
        val backdrop_path: List<String>,
        val bitrate: Int,
        val cast: String,
        val country: String,
        val cover_big: String,
        val description: String,
        val director: String,
        val duration: String,
        val duration_secs: Int,
        val episode_run_time: Int,
        val genre: String,
        val kinopoisk_url: String,
        val movie_image: String,
        val mpaa_rating: String,
        val name: String,
        val o_name: String,
        val plot: String,
        val rating: Double,
        val rating_count_kinopoisk: Int,
        val release_date: String,
        val releasedate: String,
        val subtitles: List<Any?>,
        val tmdb_id: Int,
        val youtube_trailer: String
    )

    /**
     * Category appears both as a category_id string and a category_ids list; nothing here keeps
     * them consistent.
     */
    data class MovieData(
        val added: String,
        val category_id: String,
        val category_ids: List<Int>,
        val container_extension: String,
        val custom_sid: String,
        val direct_source: String,
        val name: String,
        val stream_id: Int,
        val title: String,
        val year: String
    )
}

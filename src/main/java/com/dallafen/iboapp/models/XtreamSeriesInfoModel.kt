/*
 * Holds one series as episode lists grouped under string keys, a single Info record and a list of
 * Season entries, each a value-equal data class.
 */
package com.dallafen.iboapp.models

data class XtreamSeriesInfoModel(
    val episodes: Map<String, List<Item>>,
    val info: Info,
    val seasons: List<Season>
) {
    /**
     * One episode; numbers such as episode_num and season are Strings, while info and subtitles
     * are untyped.
     */
    data class Item(
        val added: String,
        val container_extension: String,
        val custom_sid: String,
        val direct_source: String,
        val episode_num: String,
        val id: String,
        val info: Any?,
        val season: String,
        val subtitles: List<Any>,
        val title: String
    )

    /**
     * releaseDate and release_date are separate fields, so reading a date means choosing between
     * them.
     */
    data class Info(
        val backdrop_path: Any?,
        val cast: String,
        val category_id: String,
        val cover: String,
        val director: String,
        val episode_run_time: String,
        val genre: String,
        val last_modified: String,
        val name: String,
        val plot: String,
        val rating: String,
        val rating_5based: String,
        val releaseDate: String,
        val release_date: String,
        val title: String,
        val year: String,
        val youtube_trailer: String
    )
    /**
     * season_number is an Int but Item.season is a String, so matching them needs a conversion,
     * e.g. "1" to 1.
     */
    data class Season(
        val air_date: String,
        val cover: String,
        val cover_big: String,
        val episode_count: Int,
        val id: Int,
        val name: String,
        val overview: String,
        val season_number: Int
    )


}

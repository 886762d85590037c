/*
 * Holds one series entry as a data class of twenty-one non-null properties, so every value must be
 * supplied and equality and copy cover them all.
 */
package com.dallafen.iboapp.models

/**
 * backdrop_path and category_ids are typed Any, so they accept any non-null value.
 */
data class XtreamSeriesModel(
    val backdrop_path: Any,
    val cast: String,
    val category_id: String,
    val category_ids: Any,
    val cover: String,
    val director: String,
    val episode_run_time: String,
    val genre: String,
    val last_modified: String,
    val name: String,
    val num: Int,
    val plot: String,
    val rating: String,
    val rating_5based: Double,
    val releaseDate: String,
    val release_date: String,
    val series_id: Int,
    val stream_type: String,
    val title: String,
    val year: String,
    val youtube_trailer: String
)

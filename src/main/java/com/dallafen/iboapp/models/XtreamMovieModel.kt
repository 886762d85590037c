/*
 * Holds one movie entry as an immutable value, keeping most fields, even rating and year, as
 * strings; only num, stream_id and category_ids are numeric.
 */
package com.dallafen.iboapp.models

/**
 * All 22 properties are non-null with no defaults, so each must be given a value, and equality,
 * hashing and copy cover every one of them.
 */
data class XtreamMovieModel(
    val added: String,
    val cast: String,
    val category_id: String,
    val category_ids: List<Int>,
    val container_extension: String,
    val custom_sid: String,
    val direct_source: String,
    val director: String,
    val episode_run_time: String,
    val genre: String,
    val name: String,
    val num: Int,
    val plot: String,
    val rating: String,
    val rating_5based: String,
    val release_date: String,
    val stream_icon: String,
    val stream_id: Int,
    val stream_type: String,
    val title: String,
    val year: String,
    val youtube_trailer: String
)

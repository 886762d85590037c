/*
 * Holds a stream's catalog details only, with no favorite, hidden or playback state.
 */
package com.dallafen.iboapp.room

data class StreamInformation(
    val streamId: Int,
    val num: Int,
    var title: String,
    var url: String,
    var imgUrl: String?,
    val catId: Int?,
    val playlist: String,
    val added: String,
    val rating: String,
    val moduleType: Int,
    var listPosition: Int
)

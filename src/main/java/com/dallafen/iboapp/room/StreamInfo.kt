/*
 * Carries a stream's catalog details plus its favorite, recent, hidden and resume state together.
 */
package com.dallafen.iboapp.room

/**
 * Its fields join StreamInformation's and StreamPreference's; only rating here allows null.
 */
data class StreamInfo(
    val streamId: Int,
    val num: Int,
    var title: String,
    var url: String,
    var imgUrl: String?,
    val catId: Int?,
    val playlist: String,
    val added: String,
    val rating: String?,
    val moduleType: Int,
    var isFavorite: Boolean,
    var isRecent: Boolean,
    var isHidden: Boolean,
    var listPosition: Int,
    var resumePosition: Long,
    var lastPlayed: Long,
    var duration: Long,
    var progressTitle: String,
)

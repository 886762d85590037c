/*
 * Holds a stream's flags and playback progress; of its catalog details it keeps only streamId,
 * playlist and moduleType.
 */
package com.dallafen.iboapp.room

data class StreamPreference(
    val streamId: Int,
    val playlist: String,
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

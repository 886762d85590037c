/*
 * Per-stream record keyed by streamId; every other field can be changed in place.
 */
package com.dallafen.iboapp.room

data class StreamPreferenceInfo(
        val streamId: Int,
        var isFavorite: Boolean,
        var isRecent: Boolean,
        var isHidden: Boolean,
        var listPosition: Int,
        var resumePosition: Int
)

/*
 * Room entity for stream_category_preference, with one row per category_id and playlist pair
 * holding is_hidden, list_position and stream_count, but no title or module_type.
 */
package com.dallafen.iboapp.room

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "stream_category_preference", primaryKeys = ["category_id", "playlist"])
data class CategoryPreference(
    @ColumnInfo(name = "category_id") val categoryId: String,
    @ColumnInfo(name = "stream_count") var streamCount: Int,
    @ColumnInfo(name = "playlist") var playlist: String,
    @ColumnInfo(name = "is_hidden") var isHidden: Boolean,
    @ColumnInfo(name = "list_position") var listPosition: Int
)

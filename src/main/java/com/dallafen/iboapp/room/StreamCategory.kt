/*
 * Room entity for stream_category, keyed by category_id plus playlist. Each row carries title,
 * stream_count, module_type, is_hidden and list_position, and IboDao filters rows by playlist and
 * module_type.
 */
package com.dallafen.iboapp.room

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "stream_category", primaryKeys = ["category_id", "playlist"])
data class StreamCategory(
    @ColumnInfo(name = "category_id") val categoryId: String,
    @ColumnInfo(name = "title") var title: String,
    @ColumnInfo(name = "stream_count") var streamCount: Int,
    @ColumnInfo(name = "playlist") var playlist: String,
    @ColumnInfo(name = "module_type") var moduleType: Int,
    @ColumnInfo(name = "is_hidden") var isHidden: Boolean,
    @ColumnInfo(name = "list_position") var listPosition: Int
)

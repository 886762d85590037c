/*
 * Room entity for the stream_category_information table. It holds a category's title,
 * stream_count, module_type and list_position for each playlist, and unlike stream_category it has
 * no is_hidden column.
 */
package com.dallafen.iboapp.room

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "stream_category_information", primaryKeys = ["category_id", "playlist"])
data class CategoryInformation(
    @ColumnInfo(name = "category_id") val categoryId: String,
    @ColumnInfo(name = "title") var title: String,
    @ColumnInfo(name = "stream_count") var streamCount: Int,
    @ColumnInfo(name = "playlist") var playlist: String,
    @ColumnInfo(name = "module_type") var moduleType: Int,
    @ColumnInfo(name = "list_position") var listPosition: Int
)

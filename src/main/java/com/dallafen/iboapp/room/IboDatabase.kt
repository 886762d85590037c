package com.dallafen.iboapp.room

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Bumping the version needs a migration; the repository builder falls back to wiping the database
 * instead.
 */
@Database(entities = [StreamCategory::class, StreamInfo::class, CategoryInformation::class, StreamInformation::class, StreamPreference::class, CategoryPreference::class], version = 2, exportSchema = false)
abstract class IboDatabase : RoomDatabase() {
    abstract val iboDao: IboDao
}

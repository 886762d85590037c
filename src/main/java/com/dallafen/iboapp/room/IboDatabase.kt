package com.dallafen.iboapp.room

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Bumping the version needs a migration; the repository builder falls back to wiping the database
 * instead.
 */
@Database(entities = [StreamCategory::class, StreamInfo::class, CategoryInformation::class, StreamInformation::class, StreamPreference::class, CategoryPreference::class], version = 2, exportSchema = false)
abstract class IboDatabase : RoomDatabase() {
    abstract val iboDao: IboDao
}

private lateinit var databaseInstance: IboDatabase

fun getDatabase(context: Context): IboDatabase {
    // Locking on the class object keeps two threads from building two instances at once.
    synchronized(IboDatabase::class.java) {
        if (!::databaseInstance.isInitialized)
            // Main-thread queries are allowed, so DAO calls from the UI thread run synchronously
            // instead of throwing. A database of an older version is rebuilt empty, as the
            // repository's builder does.
            databaseInstance = Room.databaseBuilder(context.applicationContext, IboDatabase::class.java, "ibo_db").fallbackToDestructiveMigration().allowMainThreadQueries().build()
    }
    return databaseInstance
}

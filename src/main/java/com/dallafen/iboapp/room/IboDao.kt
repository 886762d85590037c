/*
 * Room data access interface for six tables: stream_category, stream_category_information,
 * stream_category_preference, stream, stream_information and stream_preference. Every table can be
 * cleared by playlist, but only stream_category, stream and stream_preference have read queries.
 * Every insert uses REPLACE, so a row whose primary key already exists is overwritten rather than
 * failing. None of the methods suspend, so each call blocks its thread; getDatabase builds the
 * database with allowMainThreadQueries, so these calls also work on the UI thread.
 */
package com.dallafen.iboapp.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface IboDao {

    // Categories
    @Query("SELECT * FROM stream_category WHERE playlist = :playlist")
    fun getCategories(playlist: String): List<StreamCategory>

    /**
     * The module type is fixed to 1 in the SQL, so this returns the same rows as
     * getCategories(playlist, 1).
     */
    @Query("SELECT * FROM stream_category WHERE playlist = :playlist AND module_type = 1")
    fun getStreamCategories(playlist: String) : List<StreamCategory>

    /**
     * Same SQL as getStreamCategories(playlist, type), so both overloads return identical rows.
     */
    @Query("SELECT * FROM stream_category WHERE playlist = :playlist AND module_type = :type")
    fun getCategories(playlist: String, type: Int): List<StreamCategory>

    @Query("SELECT * FROM stream_category WHERE playlist = :playlist AND module_type = :type")
    fun getStreamCategories(playlist: String, type: Int): List<StreamCategory>

    /**
     * Room matches rows by the primary key (category_id, playlist) and ignores the other fields; a
     * list entry with no matching row deletes nothing.
     */
    @Delete
    fun deleteCategories(categories: List<StreamCategory>)

    /**
     * With REPLACE, an existing row with the same category_id and playlist is removed and the new
     * one written, so every column comes from the passed object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCategories(categories: List<StreamCategory>)

    /**
     * Removes every category of the playlist whatever its module_type; stream_category_information
     * and stream_category_preference rows for that playlist are cleared separately.
     */
    @Query("DELETE from stream_category WHERE playlist = :playlist")
    fun deletePlaylistCategories(playlist: String)

    /**
     * Finds the row by category_id and playlist; if no row has that key, nothing changes.
     */
    @Update
    fun updateStreamCategory(streamCategory: StreamCategory)

    // Categories Information
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCategoriesInformation(categoriesInformation: List<CategoryInformation>)

    @Update()
    fun updateCategoryInformation(categoryInformation: CategoryInformation)

    @Delete
    fun deleteCategoriesInformation(categoriesInformation: List<CategoryInformation>)

    /**
     * Returns the number of rows deleted, which is 0 when the playlist had none.
     */
    @Query("DELETE from stream_category_information WHERE playlist = :playlist")
    fun deletePlaylistCategoriesInformation(playlist: String): Int

    // Category preferences
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCategoriesPreference(categoriesPreference: List<CategoryPreference>)

    @Update()
    fun updateCategoryPreference(categoryPreference: CategoryPreference)

    @Delete
    fun deleteCategoriesPreference(categoriesPreference: List<CategoryPreference>)

    @Query("DELETE from stream_category_preference WHERE playlist = :playlist")
    fun deletePlaylistCategoriesPreference(playlist: String)

    // Stream Infos
    @Query("SELECT * FROM stream WHERE playlist = :playlist")
    fun getStreams(playlist: String): List<StreamInfo>

    @Query("SELECT * FROM stream WHERE playlist = :playlist AND module_type = :type")
    fun getStreams(playlist: String, type: Int): List<StreamInfo>

    /**
     * Matches rows whose module_type is 5 or 3. The overload taking a type matches only one type
     * and runs the same SQL as getStreams(playlist, type).
     */
    @Query("SELECT * FROM stream WHERE playlist = :playlist AND (module_type = 5 OR module_type = 3)")
    fun getVideoStreams(playlist: String): List<StreamInfo>

    @Query("SELECT * FROM stream WHERE playlist = :playlist AND (module_type = :type)")
    fun getVideoStreams(playlist: String, type: Int): List<StreamInfo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStreams(streams: List<StreamInfo>)

    @Delete
    fun deleteStreams(streams: List<StreamInfo>)

    @Query("DELETE from stream WHERE playlist = :playlist")
    fun deletePlaylistStreams(playlist: String)

    @Update
    fun updateStream(streamInfo: StreamInfo)

    @Update
    fun updateStreams(streamInfos: List<StreamInfo>)

    // Stream Information
    @Query("DELETE from stream_information WHERE playlist = :playlist")
    fun deletePlaylistStreamsInformation(playlist: String): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStreamsInformation(streams: List<StreamInformation>)

    @Delete
    fun deleteStreamsInformation(streamsInformation: List<StreamInformation>)

    /**
     * On a constraint conflict during the update, the conflicting row is replaced instead of the
     * update aborting.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateStreamInformation(streamInformation: StreamInformation)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateStreamsInformation(streamsInformation: List<StreamInformation>)

    // Stream preferences
    @Query("SELECT * FROM stream_preference WHERE playlist = :playlist AND module_type = :type")
    fun getStreamsPreference(playlist: String, type: Int): List<StreamPreference>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStreamsPreference(streams: List<StreamPreference>)

    @Delete
    fun deleteStreamsPreference(streamsInformation: List<StreamPreference>)

    /**
     * Clears every stream preference of the playlist across all module types, unlike
     * getStreamsPreference, which filters by type.
     */
    @Query("DELETE from stream_preference WHERE playlist = :playlist")
    fun deletePlaylistStreamsPreference(playlist: String)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateStreamPreference(streamPreference: StreamPreference)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateStreamsPreference(streamsPreference: List<StreamPreference>)
}

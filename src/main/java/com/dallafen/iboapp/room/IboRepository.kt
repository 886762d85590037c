/*
 * Holds the app's in-memory catalog of categories and streams for three module types (1 live
 * channels, 2 movies, 3 series), fills it from Xtream API models or from playlist text, and moves
 * it to and from a Room database. Data flows in through saveCategories and the save*Streams
 * methods or saveChannelList, which replace the six list fields; upsertData or
 * upsertCategories/upsertStreams then write those lists as information rows. The load* methods
 * refill empty or reloaded lists from the database for currentPlaylist, and the update* methods
 * change single cached entries and write preference rows. saveCategories must run before the
 * matching stream save, because stream counting writes to index 0 of the category list. A
 * process-wide instance is built lazily by getRepository, which also opens the database;
 * getApplications separately lists launchable activities.
 */
package com.dallafen.iboapp.room

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.util.Log
import androidx.room.Room
import com.dallafen.iboapp.activities.BaseActivity
import com.dallafen.iboapp.models.XtreamCategoryModel
import com.dallafen.iboapp.models.XtreamChannelModel
import com.dallafen.iboapp.models.XtreamMovieModel
import com.dallafen.iboapp.models.XtreamSeriesModel
import com.dallafen.iboapp.url.Xtream_API
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Calendar

/**
 * One instance is shared through getRepository, so every field here is process-wide mutable state.
 * Nothing in the class synchronizes access to the lists.
 */
class IboRepository(private val database: IboDatabase, private val applicationContext: Context) {

    /**
     * Playlist id passed to every DAO query and stamped on entries built by saveChannelList.
     * Changing it does not reload anything: call resetCurrentPlaylistData and then
     * loadDataFromRoom to switch the caches.
     */
    var currentPlaylist = "1"
    var previousPlaylist = "11"
    var firebaseMessage = "Message"
    var hasFirebaseMessage = false

    /**
     * The six caches are replaced by reassignment, not cleared in place, so a caller still holding
     * an older list keeps seeing the old data. When built by saveCategories or saveChannelList, a
     * category list starts with "All" at index 0, "Favorites" at 1 and "Recently Viewed" at 2.
     * updateCategoryCount and updateRecentCategory depend on that layout.
     */
    var liveTVCategories: ArrayList<StreamCategory> = arrayListOf()
    var movieCategories: ArrayList<StreamCategory> = arrayListOf()
    var seriesCategories: ArrayList<StreamCategory> = arrayListOf()
    var liveTVStreams: ArrayList<StreamInfo> = arrayListOf()
    var movieStreams: ArrayList<StreamInfo> = arrayListOf()
    var seriesStreams: ArrayList<StreamInfo> = arrayListOf()

    companion object {
        // Not assigned anywhere in this class, and separate from the repository built by
        // getRepository. Reading it before it has been set throws
        // UninitializedPropertyAccessException.
        lateinit var instance: IboRepository
    }

    /**
     * Uses the DAO overload without a module type, and does not touch the cached lists.
     */
    fun data(): List<StreamCategory> {
        return database.iboDao.getCategories(currentPlaylist)
    }

    /**
     * Queries only when the cache is empty or reload is true. An empty database result leaves the
     * list empty, so the next call queries again. The cast throws ClassCastException if the DAO
     * result is not an ArrayList at runtime. sortBy is stable, so entries with equal listPosition
     * keep the database order.
     */
    private fun loadLiveTVCategories(reload: Boolean): ArrayList<StreamCategory> {
        if (liveTVCategories.isEmpty() || reload) {
            liveTVCategories = getLiveTVCategoriesInformationFromDatabase() as ArrayList<StreamCategory>
            if (liveTVCategories.size > 1) {
                liveTVCategories.sortBy {
                    it.listPosition
                }
            }
        }
        return liveTVCategories
    }

    /**
     * Same cache-or-query rule as loadLiveTVCategories, applied to movie categories (module 2).
     */
    private fun loadMovieCategories(reload: Boolean): ArrayList<StreamCategory> {
        if (movieCategories.isEmpty() || reload) {
            movieCategories = getMovieCategoriesInformationFromDatabase() as ArrayList<StreamCategory>
            if (movieCategories.size > 1) {
                movieCategories.sortBy {
                    it.listPosition
                }
            }
        }
        return movieCategories
    }

    /**
     * Same cache-or-query rule, applied to series categories (module 3).
     */
    private fun loadSeriesCategories(reload: Boolean): ArrayList<StreamCategory> {
        if (seriesCategories.isEmpty() || reload) {
            seriesCategories = getSeriesCategoriesInformationFromDatabase() as ArrayList<StreamCategory>
            if (seriesCategories.size > 1) {
                seriesCategories.sortBy {
                    it.listPosition
                }
            }
        }
        return seriesCategories
    }

    /**
     * Public version of the same cache-or-query rule, applied to live streams (module 1).
     */
    fun loadLiveTVStreams(reload: Boolean): ArrayList<StreamInfo> {
        if (liveTVStreams.isEmpty() || reload) {
            liveTVStreams = getLiveTVStreamsInformationFromDatabase() as ArrayList<StreamInfo>
            if (liveTVStreams.size > 1) {
                liveTVStreams.sortBy {
                    it.listPosition
                }
            }
        }
        return liveTVStreams
    }

    private fun loadMovieStreams(reload: Boolean): ArrayList<StreamInfo> {
        if (movieStreams.isEmpty() || reload) {
            movieStreams = getMovieStreamsInformationFromDatabase() as ArrayList<StreamInfo>
            if (movieStreams.size > 1) {
                movieStreams.sortBy {
                    it.listPosition
                }
            }
        }
        return movieStreams
    }

    private fun loadSeriesStreams(reload: Boolean): ArrayList<StreamInfo> {
        if (seriesStreams.isEmpty() || reload) {
            seriesStreams = getSeriesStreamsInformationFromDatabase() as ArrayList<StreamInfo>
            if (seriesStreams.size > 1) {
                seriesStreams.sortBy {
                    it.listPosition
                }
            }
        }
        return seriesStreams
    }

    /**
     * Only logs how many module 1 preference rows exist for the current playlist.
     */
    private fun checkPreferencesSize() {
        Log.i("TAG", "checkPreferencesSize: ${database.iboDao.getStreamsPreference(currentPlaylist, 1).size}")
    }

    /**
     * Gives every cache a new empty list, so the next loadDataFromRoom(false) queries all six
     * again. The database itself is left untouched.
     */
    fun resetCurrentPlaylistData() {
        liveTVCategories = arrayListOf()
        liveTVStreams = arrayListOf()
        movieCategories = arrayListOf()
        movieStreams = arrayListOf()
        seriesCategories = arrayListOf()
        seriesStreams = arrayListOf()
    }

    /**
     * With reload false, only the caches that are empty are queried. With reload true, all six are
     * re-read and re-sorted.
     */
    fun loadDataFromRoom(reload: Boolean) {
        loadLiveTVCategories(reload)
        loadLiveTVStreams(reload)
        loadMovieCategories(reload)
        loadMovieStreams(reload)
        loadSeriesCategories(reload)
        loadSeriesStreams(reload)
    }

    /**
     * The getStreams/getCategories family is separate from the *InformationFromDatabase family
     * below. Only the latter feeds the load* caches.
     */
    fun getLiveTVStreamsFromDatabase(): List<StreamInfo> {
        return database.iboDao.getStreams(currentPlaylist, 1)
    }

    fun getMovieStreamsFromDatabase(): List<StreamInfo> {
        return database.iboDao.getStreams(currentPlaylist, 2)
    }

    fun getSeriesStreamsFromDatabase(): List<StreamInfo> {
        return database.iboDao.getStreams(currentPlaylist, 3)
    }

    fun getLiveTVCategoriesFromDatabase(): List<StreamCategory> {
        return database.iboDao.getCategories(currentPlaylist, 1)
    }

    fun getMovieCategoriesFromDatabase(): List<StreamCategory> {
        return database.iboDao.getCategories(currentPlaylist, 2)
    }

    fun getSeriesCategoriesFromDatabase(): List<StreamCategory> {
        return database.iboDao.getCategories(currentPlaylist, 3)
    }

    /**
     * These three readers are what loadLiveTVStreams, loadMovieStreams and loadSeriesStreams
     * cache.
     */
    fun getLiveTVStreamsInformationFromDatabase(): List<StreamInfo> {
        return database.iboDao.getVideoStreams(currentPlaylist, 1)
    }

    fun getMovieStreamsInformationFromDatabase(): List<StreamInfo> {
        return database.iboDao.getVideoStreams(currentPlaylist, 2)
    }

    fun getSeriesStreamsInformationFromDatabase(): List<StreamInfo> {
        return database.iboDao.getVideoStreams(currentPlaylist, 3)
    }

    /**
     * These three readers are what the category load* methods cache.
     */
    fun getLiveTVCategoriesInformationFromDatabase(): List<StreamCategory> {
        return database.iboDao.getStreamCategories(currentPlaylist, 1)
    }

    fun getMovieCategoriesInformationFromDatabase(): List<StreamCategory> {
        return database.iboDao.getStreamCategories(currentPlaylist, 2)
    }

    fun getSeriesCategoriesInformationFromDatabase(): List<StreamCategory> {
        return database.iboDao.getStreamCategories(currentPlaylist, 3)
    }

    /**
     * Builds the category list for one module in memory only; upsertCategories persists it. Three
     * fixed entries come first, with negative ids that depend on the module, e.g. module 2 gives
     * "-1111", "-2222", "-3333" at positions 1 to 3. Server categories follow from position 4 in
     * input order, and null entries are skipped without taking a position. For input [A, null, B],
     * A gets 4 and B gets 5. Every stream count starts at 0 and is raised later by
     * updateCategoryCount.
     */
    fun saveCategories(categories: List<XtreamCategoryModel?>, playlistId: String, moduleType: Int) {
        val streamCategories = ArrayList<StreamCategory>()
        // Any moduleType other than 1 or 2 gets the series ids. The when block below assigns
        // nothing for values outside 1 to 3.
        val allID = if (moduleType == 1) -111 else if (moduleType == 2) -1111 else -11111
        val favoritesID = if (moduleType == 1) -222 else if (moduleType == 2) -2222 else -22222
        val recentID = if (moduleType == 1) -333 else if (moduleType == 2) -3333 else -33333
        val name = if (moduleType == 1) "All Channels" else if (moduleType == 2) "All Movies" else "All Series"
        val allCategory = StreamCategory(allID.toString(), name, 0, playlistId, moduleType, false, 1)
        val favoritesCategory = StreamCategory(favoritesID.toString(), "Favorites", 0, playlistId, moduleType, false, 2)
        val recentsCategory = StreamCategory(recentID.toString(), "Recently Viewed", 0, playlistId, moduleType, false, 3)
        streamCategories.add(allCategory)
        streamCategories.add(favoritesCategory)
        streamCategories.add(recentsCategory)
        var count = 4
        for (model in categories) {
            model?.let {
                streamCategories.add(
                    StreamCategory(
                        it.category_id, it.category_name, 0, playlistId, moduleType, false, count
                    )
                )
                count++
            }
        }

        when (moduleType) {
            1 -> liveTVCategories = streamCategories
            2 -> movieCategories = streamCategories
            3 -> seriesCategories = streamCategories
        }
    }

    /**
     * Sorts the given list in place by listPosition. A list of zero or one element is left as is.
     */
    fun sortCategories(categories: ArrayList<StreamCategory>) {
        if (categories.size > 1) {
            categories.sortBy {
                it.listPosition
            }
        }
    }

    /**
     * Most recently played first. This orders the "Recently Viewed" view in place.
     */
    fun sortRecentStreams(streams: ArrayList<StreamInfo>) {
        if (streams.size > 1) {
            streams.sortByDescending {
                it.lastPlayed
            }
        }
    }

    /**
     * Sorts in place. A sortOption outside 111 to 115 leaves the order unchanged.
     */
    fun sortStreams(streams: ArrayList<StreamInfo>, sortOption: Int) {
        when (sortOption) {
            111 -> {
                // Original
                if (streams.size > 1) {
                    streams.sortBy {
                        it.num
                    }
                }
            }
            112 -> {
                // Date Added
                if (streams.size > 1) {
                    streams.sortByDescending {
                        it.added
                    }
                }
            }
            113 -> {
                // Rating
                if (streams.size > 1) {
                    streams.sortByDescending {
                        // A rating that does not parse as a float becomes null, and nulls compare
                        // lowest, so those streams end up last.
                        it.rating?.toFloatOrNull()
                    }
                }
            }
            114 -> {
                // A - Z
                if (streams.size > 1) {
                    streams.sortBy {
                        // Lowercasing makes the title order ignore letter case.
                        it.title.lowercase()
                    }
                }
            }
            115 -> {
                // Z - A
                if (streams.size > 1) {
                    streams.sortByDescending {
                        it.title.lowercase()
                    }
                }
            }
        }
    }

    /**
     * Returns a new list holding only the streams of catId, and the input list is not reordered.
     * The comparisons differ from sortStreams: 112 puts the oldest "added" value first, and 113
     * compares rating as the raw string. Any other sortOption keeps the filtered entries in their
     * original order.
     */
    fun getCatStreams(streams: ArrayList<StreamInfo>, catId: Int, sortOption: Int): ArrayList<StreamInfo> {
        return when (sortOption) {
            111 -> {
                // Original
                ArrayList(streams.filter { it.catId == catId }.sortedBy { it.num })
            }
            112 -> {
                // Date Added
                ArrayList(streams.filter { it.catId == catId }.sortedBy { it.added })
            }
            113 -> {
                // Rating
                ArrayList(streams.filter { it.catId == catId }.sortedByDescending { it.rating })
            }
            114 -> {
                // A - Z
                ArrayList(streams.filter { it.catId == catId }.sortedBy { it.title.lowercase() })
            }
            115 -> {
                // Z - A
                ArrayList(streams.filter { it.catId == catId }.sortedByDescending { it.title.lowercase() })
            }
            else -> {
                ArrayList(streams.filter { it.catId == catId })
            }
        }
    }

    /**
     * Turns live models into StreamInfo entries. A category_id that fails to parse becomes 0.
     * added and rating are fixed to "0". index is an argument of the constructor, so it advances
     * only when the URL build succeeded; listPosition therefore counts only the streams that were
     * built, starting at 1. Whatever moduleType is passed, the result replaces liveTVStreams.
     */
    fun saveStreams(streams: List<XtreamChannelModel?>, playlistId: String, moduleType: Int) {
        val videoStreams = ArrayList<StreamInfo>()
        var index = 1
        for (model in streams) {
            model?.let {
                var catID = 0
                try {
                    catID = it.category_id.toInt()
                } catch (_: Exception) {

                }
                try {
                    // The URL embeds the credentials currently held in BaseActivity, so they must
                    // be set before this runs.
                    val link = Xtream_API.getLiveStreamURL(BaseActivity.userName, BaseActivity.password, it.stream_id)
                    val currentTime = Calendar.getInstance().timeInMillis
                    val videoStream = StreamInfo(
                        it.stream_id, it.num, it.name, link, it.stream_icon,
                        catID, playlistId, "0", "0", moduleType, false, false, false, index++, 0, currentTime, 0, ""
                    )
                    videoStreams.add(videoStream)
                    // The stream is already in videoStreams when counting runs. If the module's
                    // category list is empty, indexing [0] throws here and the catch only prints
                    // the error, so the stream is kept but no count changes.
                    updateCategoryCount(catID, moduleType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // An empty result keeps the previous cache instead of clearing it.
        if (videoStreams.size > 0) {
            liveTVStreams = videoStreams
        }
    }

    /**
     * Same flow as saveStreams, for movies. One timestamp is shared by the whole batch, the URL
     * includes the container extension, and added and rating come from the model. The result
     * always replaces movieStreams.
     */
    fun saveMovieStreams(streams: List<XtreamMovieModel?>, playlistId: String, moduleType: Int) {
        val videoStreams = ArrayList<StreamInfo>()
        val currentTime = Calendar.getInstance().timeInMillis
        var index = 1
        for (model in streams) {
            model?.let {
                var catID = 0
                try {
                    catID = it.category_id.toInt()
                } catch (_: Exception) {

                }
                try {
                    val link = Xtream_API.getMovieStreamUrl(
                        BaseActivity.userName,
                        BaseActivity.password,
                        it.stream_id,
                        it.container_extension
                    )
                    val videoStream = StreamInfo(
                        it.stream_id, it.num, it.name, link, it.stream_icon,
                        catID, playlistId, it.added, it.rating, moduleType, false, false, false, index++, 0, currentTime, 0, ""
                    )
                    videoStreams.add(videoStream)
                    updateCategoryCount(catID, moduleType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        if (videoStreams.size > 0) {
            movieStreams = videoStreams

        }
    }

    /**
     * Same flow for series. The id is series_id, the link is the series-info URL, and
     * last_modified is stored in the added slot. The result always replaces seriesStreams.
     */
    fun saveSeriesStreams(streams: List<XtreamSeriesModel?>, playlistId: String, moduleType: Int) {
        val videoStreams = ArrayList<StreamInfo>()
        val currentTime = Calendar.getInstance().timeInMillis
        var index = 1
        for (model in streams) {
            model?.let {
                var catID = 0
                try {
                    catID = it.category_id.toInt()
                } catch (_: Exception) {

                }
                try {
                    val link = Xtream_API.getSeriesUrlInfo(BaseActivity.userName, BaseActivity.password, it.series_id.toString())
                    val videoStream = StreamInfo(
                        it.series_id, it.num, it.name, link, it.cover,
                        catID, playlistId, it.last_modified, it.rating, moduleType, false, false, false, index++, 0, currentTime, 0, ""
                    )
                    videoStreams.add(videoStream)
                    updateCategoryCount(catID, moduleType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        if (videoStreams.size > 0) {
            seriesStreams = videoStreams
        }
    }

    /**
     * Writes only the preference row built from the argument. The cached lists are not changed.
     */
    fun updateStream(streamInfo: StreamInfo) {
        database.iboDao.updateStreamPreference(getStreamPreferenceModel(streamInfo))
    }

    /**
     * Finds the cached entry with the same streamId; [0] throws IndexOutOfBoundsException if there
     * is none. It marks the entry recent, stamps the current time, and persists that cached object
     * rather than the argument. Any moduleType other than 1 or 2 searches the series list.
     */
    fun updateRecentStream(streamInfo: StreamInfo, moduleType: Int) {
        when (moduleType) {
            1 -> {
                val stream = liveTVStreams.filter { it.streamId == streamInfo.streamId }[0]
                stream.isRecent = true
                stream.lastPlayed = Calendar.getInstance().timeInMillis
                database.iboDao.updateStreamPreference(getStreamPreferenceModel(stream))
            }
            2 -> {
                val stream = movieStreams.filter { it.streamId == streamInfo.streamId }[0]
                stream.isRecent = true
                stream.lastPlayed = Calendar.getInstance().timeInMillis
                database.iboDao.updateStreamPreference(getStreamPreferenceModel(stream))
            }
            else -> {
                val stream = seriesStreams.filter { it.streamId == streamInfo.streamId }[0]
                stream.isRecent = true
                stream.lastPlayed = Calendar.getInstance().timeInMillis
                database.iboDao.updateStreamPreference(getStreamPreferenceModel(stream))
            }
        }
    }

    /**
     * Copies the progress title into the cached movie or series entry. For module 1 or any other
     * value, only the database write happens. The row written is built from the argument, so all
     * of its preference fields overwrite the stored ones.
     */
    fun updateStreamProgressTitle(streamInfo: StreamInfo, moduleType: Int) {
        when (moduleType) {
            2 -> {
                movieStreams.filter { it.streamId == streamInfo.streamId }[0].progressTitle = streamInfo.progressTitle
            }
            3 -> {
                seriesStreams.filter { it.streamId == streamInfo.streamId }[0].progressTitle = streamInfo.progressTitle
            }
        }
        database.iboDao.updateStreamPreference(getStreamPreferenceModel(streamInfo))
    }

    /**
     * Module 1 copies only the resume position, while modules 2 and 3 also copy the duration. The
     * argument, not the cached entry, is what gets persisted.
     */
    fun updateStreamResume(streamInfo: StreamInfo, moduleType: Int) {
        when (moduleType) {
            1 -> {
                val stream = liveTVStreams.filter { it.streamId == streamInfo.streamId }[0]
                stream.resumePosition = streamInfo.resumePosition
            }
            2 -> {
                val stream = movieStreams.filter { it.streamId == streamInfo.streamId }[0]
                stream.resumePosition = streamInfo.resumePosition
                stream.duration = streamInfo.duration
            }
            3 -> {
                val stream = seriesStreams.filter { it.streamId == streamInfo.streamId }[0]
                stream.resumePosition = streamInfo.resumePosition
                stream.duration = streamInfo.duration
            }
        }
        database.iboDao.updateStreamPreference(getStreamPreferenceModel(streamInfo))
    }

    /**
     * Index 2 is the "Recently Viewed" entry in the layout built by saveCategories and
     * saveChannelList. This needs at least three categories, and each call adds exactly one to the
     * count before persisting it.
     */
    fun updateRecentCategory(moduleType: Int) {
        when (moduleType) {
            1 -> {
                liveTVCategories[2].streamCount = liveTVCategories[2].streamCount + 1
                database.iboDao.updateCategoryPreference(getCategoryPreferenceModel(liveTVCategories[2]))
            }
            2 -> {
                movieCategories[2].streamCount = movieCategories[2].streamCount + 1
                database.iboDao.updateCategoryPreference(getCategoryPreferenceModel(movieCategories[2]))
            }
            3 -> {
                seriesCategories[2].streamCount = seriesCategories[2].streamCount + 1
                database.iboDao.updateCategoryPreference(getCategoryPreferenceModel(seriesCategories[2]))
            }
        }
    }

    fun updateStreamCategory(streamCategory: StreamCategory) {
        database.iboDao.updateCategoryPreference(getCategoryPreferenceModel(streamCategory))
    }

    fun updateStreams(streamInfos: List<StreamInfo>) {
        database.iboDao.updateStreamsPreference(getStreamPreferenceModelsList(streamInfos))
    }

    /**
     * Writes information rows from the cached list of one module. A module outside 1 to 3 writes
     * nothing.
     */
    fun upsertStreams(moduleType: Int) {
        when (moduleType) {
            1 -> database.iboDao.insertStreamsInformation(getStreamInformationModelsList(liveTVStreams))
            2 -> database.iboDao.insertStreamsInformation(getStreamInformationModelsList(movieStreams))
            3 -> database.iboDao.insertStreamsInformation(getStreamInformationModelsList(seriesStreams))
        }
    }

    fun upsertCategories(moduleType: Int) {
        when (moduleType) {
            1 -> database.iboDao.insertCategoriesInformation(getCategoryInformationModelsList(liveTVCategories))
            2 -> database.iboDao.insertCategoriesInformation(getCategoryInformationModelsList(movieCategories))
            3 -> database.iboDao.insertCategoriesInformation(getCategoryInformationModelsList(seriesCategories))
        }
    }

    /**
     * Persists all six caches in one go, streams first. An empty cache contributes no rows.
     */
    fun upsertData() {
        database.iboDao.insertStreamsInformation(getStreamInformationModelsList(liveTVStreams))
        database.iboDao.insertStreamsInformation(getStreamInformationModelsList(movieStreams))
        database.iboDao.insertStreamsInformation(getStreamInformationModelsList(seriesStreams))
        database.iboDao.insertCategoriesInformation(getCategoryInformationModelsList(liveTVCategories))
        database.iboDao.insertCategoriesInformation(getCategoryInformationModelsList(movieCategories))
        database.iboDao.insertCategoriesInformation(getCategoryInformationModelsList(seriesCategories))
    }

    /**
     * Always adds one to the entry at index 0 ("All"), then to the first category whose id parses
     * to catId. A non-numeric category id counts as 0, so a stream whose own id failed to parse
     * (also 0) lands in the first such category. Example: catId 5 with ids [-111, -222, -333, "5"]
     * raises "All" and "5" by one each.
     */
    private fun updateCategoryCount(catId: Int, moduleType: Int) {
        val categories = when (moduleType) {
            1 -> liveTVCategories
            2 -> movieCategories
            else -> seriesCategories
        }
        categories[0].streamCount = categories[0].streamCount + 1
        for (category in categories) {
            var catID = 0
            try {
                catID = category.categoryId.toInt()
            } catch (_: Exception) {
            }
            if (catID == catId) {
                category.streamCount = category.streamCount + 1
                break
            }
        }
    }

    /**
     * Linear search returning the first category with exactly this title, or null. Because it
     * matches on title, a playlist group named "Favorites" resolves to the fixed Favorites entry.
     */
    private fun getCategoryModel(categories: ArrayList<StreamCategory>, name: String): StreamCategory? {
        for (category in categories) {
            if (category.title == name) {
                return category
            }
        }
        return null
    }

    /**
     * Returns the id of the first category with this title, or -5 when there is none. A
     * non-numeric id throws NumberFormatException, but every id built by saveChannelList is
     * numeric.
     */
    private fun containsCategory(categories: ArrayList<StreamCategory>, name: String): Int {
        for (category in categories) {
            if (category.title == name) {
                return category.categoryId.toInt()
            }
        }
        return -5
    }

    /**
     * Performs the same preference write as updateStream.
     */
    fun updateStreamPreferenceInRoom(streamInfo: StreamInfo) {
        database.iboDao.updateStreamPreference(getStreamPreferenceModel(streamInfo))
    }

    /**
     * Parses playlist text in which each entry line carries tvg-name, optional group-title and
     * tvg-logo attributes, and the next line is the URL. Each entry is sorted into live, movie or
     * series by substrings in its URL. Returns true when at least one stream was parsed. Read
     * errors are caught and return false, but a tvg-name value with no closing quote throws
     * StringIndexOutOfBoundsException out of this method. A null stream fails as soon as the
     * reader is built.
     */
    @Throws(IOException::class)
    fun saveChannelList(inputStream: InputStream?): Boolean {
        // The same fixed categories and ids as saveCategories, tied to currentPlaylist.
        val channelCategories = arrayListOf<StreamCategory>()
        channelCategories.add(StreamCategory("-111", "All Channels", 0, currentPlaylist, 1, false, 1))
        channelCategories.add(StreamCategory("-222", "Favorites", 0, currentPlaylist, 1, false, 2))
        channelCategories.add(StreamCategory("-333", "Recently Viewed", 0, currentPlaylist, 1, false, 3))
        val movieCategoryList = arrayListOf<StreamCategory>()
        movieCategoryList.add(StreamCategory("-1111", "All Movies", 0, currentPlaylist, 2, false, 1))
        movieCategoryList.add(StreamCategory("-2222", "Favorites", 0, currentPlaylist, 2, false, 2))
        movieCategoryList.add(StreamCategory("-3333", "Recently Viewed", 0, currentPlaylist, 2, false, 3))
        val seriesCategoryList = arrayListOf<StreamCategory>()
        seriesCategoryList.add(StreamCategory("-11111", "All Series", 0, currentPlaylist, 3, false, 1))
        seriesCategoryList.add(StreamCategory("-22222", "Favorites", 0, currentPlaylist, 3, false, 2))
        seriesCategoryList.add(StreamCategory("-33333", "Recently Viewed", 0, currentPlaylist, 3, false, 3))
        val channelStreams = arrayListOf<StreamInfo>()
        val movieStreamList = arrayListOf<StreamInfo>()
        val seriesStreamList = arrayListOf<StreamInfo>()

        // One timestamp is shared by every stream in this import.
        val currentTime = Calendar.getInstance().timeInMillis
        val reader = BufferedReader(InputStreamReader(inputStream))

        //for channel list
        var liveCount = 1
        // The per-module counters start at 1 and are used as both num and listPosition of each
        // stream. The *Cat counters give new categories positions from 4 upward, after the three
        // fixed ones.
        var movieCount = 1
        var channelCat = 4
        var movieCat = 4
        // Shared across all three modules, so stream ids are unique in one import and start at 0.
        var index = 0
        var seriesCount = 1
        var seriesCat = 4

        var currentCategory: StreamCategory? = null
        var currentMovieCategory: StreamCategory? = null
        var currentSeriesCategory: StreamCategory? = null
        // Pre-incremented before use, so the first created category gets id "2". Ids are shared
        // across modules: a live group "News" followed by a movie group "Action" gets "2" and "3",
        // both at position 4 in their own lists.
        var categoryCount = 1
        // No entry ever has kind 0, so the first entry always runs the category lookup.
        var lastCategory = ""
        var lastKind = 0

        try {
            // skip everything before the first entry line
            var line = reader.readLine()
            // Lines before the first entry, such as a header, are dropped.
            while (line != null) {
                if (line.contains("tvg-name")) {
                    break
                }
                line = reader.readLine()
            }
            while (line != null) {
                if (line.contains("tvg-name")) {
                    // The value starts 10 characters after the start of "tvg-name", skipping the
                    // 8-letter key plus `="`; the title runs to the next quote.
                    val name = line.substring(line.indexOf("tvg-name") + 10)
                    val title = name.substring(0, name.indexOf("\""))
                    // Offset 13 skips the 11-letter "group-title" plus `="`. A line without
                    // group-title gets an empty category title.
                    val categoryTitle = if (line.contains("group-title")) {
                        val category = line.substring(line.indexOf("group-title") + 13)
                        category.substring(0, category.indexOf("\""))
                    } else {
                        ""
                    }
                    // Offset 10 skips the 8-letter "tvg-logo" plus `="`.
                    val logo = if (line.contains("tvg-logo")) {
                        val resource = line.substring(line.indexOf("tvg-logo") + 10)
                        resource.substring(0, resource.indexOf("\""))
                    } else {
                        ""
                    }
                    // The URL is taken to be the line right after the entry line. An entry line
                    // at the end of input has no URL and ends the list.
                    val url = reader.readLine() ?: break
                    // Trimming with `<= ' '` strips spaces and control characters such as a
                    // trailing carriage return.
                    val link = url.trim { it <= ' ' }
                    //for movies only
                    val isVideo = arrayOf("movie/", "=movie", "==movie", "vod/", "video/").any { s -> link.contains(s) }
                    val kind = if (isVideo) 2 else if (link.contains("series/")) 3 else 1

                    // The category is only looked up again when the group title or the kind
                    // (live, movie, series) changes from the previous entry. Entries of one group
                    // and kind that follow each other reuse the current category.
                    if (categoryTitle != lastCategory || kind != lastKind) {
                        if (isVideo) {
                            // If the title is already in the list (including the fixed entries),
                            // that entry is reused. Otherwise a new category is built, and only
                            // then does categoryCount advance.
                            currentMovieCategory = getCategoryModel(movieCategoryList, categoryTitle) ?: StreamCategory(
                                (++categoryCount).toString(),
                                categoryTitle,
                                0,
                                currentPlaylist,
                                2,
                                false,
                                movieCat
                            )
                            // Only a newly built category fails the contains check, so the
                            // position counter moves just for additions.
                            if (!movieCategoryList.contains(currentMovieCategory)) {
                                movieCategoryList.add(currentMovieCategory)
                                movieCat++
                            }
                        } else if (link.contains("series/")) {
                            currentSeriesCategory = getCategoryModel(seriesCategoryList, categoryTitle) ?: StreamCategory(
                                (++categoryCount).toString(),
                                categoryTitle,
                                0,
                                currentPlaylist,
                                3,
                                false,
                                seriesCat
                            )
                            if (!seriesCategoryList.contains(currentSeriesCategory)) {
                                seriesCategoryList.add(currentSeriesCategory)
                                seriesCat++
                            }
                        } else {
                            currentCategory = getCategoryModel(channelCategories, categoryTitle) ?: StreamCategory(
                                (++categoryCount).toString(),
                                categoryTitle,
                                0,
                                currentPlaylist,
                                1,
                                false,
                                channelCat
                            )
                            if (!channelCategories.contains(currentCategory)) {
                                channelCategories.add(currentCategory)
                                channelCat++
                            }
                        }
                        lastCategory = categoryTitle
                        lastKind = kind
                    }

                    if (url != null) {
                        if (isVideo) {
                            // catId is looked up by title and so equals the current movie
                            // category's id. The `!!` holds because kind 2 skips the lookup only
                            // when the previous entry was also kind 2, which means a movie lookup
                            // already ran. The current category and "All" at index 0 each gain
                            // one.
                            val movieStream = StreamInfo(
                                index, movieCount, title, link, logo, containsCategory(
                                    movieCategoryList, lastCategory
                                ), currentPlaylist, "0", "0", 2, false, false, false, movieCount, 0, currentTime, 0, ""
                            )
                            index++
                            currentMovieCategory!!.streamCount = currentMovieCategory.streamCount + 1
                            movieCategoryList[0].streamCount = movieCategoryList[0].streamCount + 1
                            movieStreamList.add(movieStream)
                            movieCount++
                        } else if (link.contains("series/")) {
                            // Same bookkeeping as the movie branch, using the series counters and
                            // lists.
                            val seriesStream = StreamInfo(
                                index, seriesCount, title, link, logo, containsCategory(
                                    seriesCategoryList, lastCategory
                                ), currentPlaylist, "0", "0", 3, false, false, false, seriesCount, 0, currentTime, 0, ""
                            )
                            index++
                            currentSeriesCategory!!.streamCount = currentSeriesCategory.streamCount + 1
                            seriesCategoryList[0].streamCount = seriesCategoryList[0].streamCount + 1
                            seriesStreamList.add(seriesStream)
                            seriesCount++
                        } else {
                            // Same bookkeeping for live channels.
                            val liveStream = StreamInfo(
                                index, liveCount, title, link, logo, containsCategory(
                                    channelCategories, lastCategory
                                ), currentPlaylist, "0", "0", 1, false, false, false, liveCount, 0, currentTime, 0, ""
                            )
                            index++
                            currentCategory!!.streamCount = currentCategory.streamCount + 1
                            channelCategories[0].streamCount = channelCategories[0].streamCount + 1
                            channelStreams.add(liveStream)
                            liveCount++
                        }
                    }
                }
                // The URL line was already consumed, so this reads the line after it.
                line = reader.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // a list cut short by a read error replaces nothing
            return false
        }

        // Each module is replaced only if it received streams. A list with only live entries
        // leaves the movie and series caches untouched. Nothing is persisted here; upsertData does
        // that.
        return if (channelStreams.isNotEmpty() || movieStreamList.isNotEmpty() || seriesStreamList.isNotEmpty()) {
            if (channelStreams.isNotEmpty()) {
                liveTVCategories = channelCategories
                liveTVStreams = channelStreams
            }
            if (movieStreamList.isNotEmpty()) {
                movieCategories = movieCategoryList
                movieStreams = movieStreamList
            }
            if (seriesStreamList.isNotEmpty()) {
                seriesCategories = seriesCategoryList
                seriesStreams = seriesStreamList
            }
            true
        } else
            false
    }

    /**
     * Deletes the category and stream information rows of playlist id, and logs whatever the two
     * DAO calls return.
     */
    fun clearPlaylistData(id: String) {
        Log.i("TAG", "clearPlaylistData: categories size: ${database.iboDao.deletePlaylistCategoriesInformation(id)}")
        Log.i("TAG", "clearPlaylistData: streams size: ${database.iboDao.deletePlaylistStreamsInformation(id)}")
    }

    /**
     * Runs the same two information deletes as clearPlaylistData, without logging.
     */
    fun clearPlaylistDataAndPreferences(id: String) {
        database.iboDao.deletePlaylistCategoriesInformation(id)
        database.iboDao.deletePlaylistStreamsInformation(id)
    }

    /**
     * Splits StreamInfo into its catalog part; the user state goes into StreamPreference. A null
     * rating is stored as "0".
     */
    fun getStreamInformationModel(streamInfo: StreamInfo): StreamInformation {
        return StreamInformation(
            streamInfo.streamId, streamInfo.num, streamInfo.title,
            streamInfo.url, streamInfo.imgUrl, streamInfo.catId,
            streamInfo.playlist, streamInfo.added, streamInfo.rating ?: "0",
            streamInfo.moduleType, streamInfo.listPosition
        )
    }

    /**
     * Carries the user-side fields only (favorite, recent, hidden, position, resume, last played,
     * duration, progress title), keyed by stream id, playlist and module.
     */
    fun getStreamPreferenceModel(streamInfo: StreamInfo): StreamPreference {
        return StreamPreference(
            streamInfo.streamId, streamInfo.playlist, streamInfo.moduleType,
            streamInfo.isFavorite, streamInfo.isRecent, streamInfo.isHidden,
            streamInfo.listPosition, streamInfo.resumePosition, streamInfo.lastPlayed,
            streamInfo.duration, streamInfo.progressTitle
        )
    }

    /**
     * Repeats the getStreamInformationModel mapping for each element, keeping the input order.
     */
    fun getStreamInformationModelsList(streamInfos: List<StreamInfo>): List<StreamInformation> {
        val streamInformationList = ArrayList<StreamInformation>()
        for (streamInfo in streamInfos) {
            streamInformationList.add(
                StreamInformation(
                    streamInfo.streamId, streamInfo.num, streamInfo.title,
                    streamInfo.url, streamInfo.imgUrl, streamInfo.catId,
                    streamInfo.playlist, streamInfo.added, streamInfo.rating ?: "0",
                    streamInfo.moduleType, streamInfo.listPosition
                )
            )
        }
        return streamInformationList
    }

    /**
     * Repeats the getStreamPreferenceModel mapping for each element.
     */
    fun getStreamPreferenceModelsList(streamInfos: List<StreamInfo>): List<StreamPreference> {
        val streamPreferencesList = ArrayList<StreamPreference>()
        for (streamInfo in streamInfos) {
            streamPreferencesList.add(
                StreamPreference(
                    streamInfo.streamId, streamInfo.playlist, streamInfo.moduleType,
                    streamInfo.isFavorite, streamInfo.isRecent, streamInfo.isHidden,
                    streamInfo.listPosition, streamInfo.resumePosition, streamInfo.lastPlayed,
                    streamInfo.duration, streamInfo.progressTitle
                )
            )
        }
        return streamPreferencesList
    }

    /**
     * The information row carries title and moduleType; the preference row below carries isHidden
     * instead. Both carry the stream count and list position.
     */
    fun getCategoryInformationModel(streamCategory: StreamCategory): CategoryInformation {
        return CategoryInformation(
            streamCategory.categoryId, streamCategory.title, streamCategory.streamCount,
            streamCategory.playlist, streamCategory.moduleType, streamCategory.listPosition
        )
    }

    fun getCategoryPreferenceModel(streamCategory: StreamCategory): CategoryPreference {
        return CategoryPreference(
            streamCategory.categoryId, streamCategory.streamCount, streamCategory.playlist,
            streamCategory.isHidden, streamCategory.listPosition
        )
    }

    /**
     * Repeats the getCategoryInformationModel mapping for each element.
     */
    fun getCategoryInformationModelsList(streamCategories: List<StreamCategory>): List<CategoryInformation> {
        val categoryInformationList = ArrayList<CategoryInformation>()
        for (streamCategory in streamCategories) {
            categoryInformationList.add(
                CategoryInformation(
                    streamCategory.categoryId, streamCategory.title, streamCategory.streamCount,
                    streamCategory.playlist, streamCategory.moduleType, streamCategory.listPosition
                )
            )
        }
        return categoryInformationList
    }

    /**
     * Repeats the getCategoryPreferenceModel mapping for each element.
     */
    fun getCategoryPreferenceModelsList(streamCategories: List<StreamCategory>): List<CategoryPreference> {
        val categoryPreferencesList = ArrayList<CategoryPreference>()
        for (streamCategory in streamCategories) {
            categoryPreferencesList.add(
                CategoryPreference(
                    streamCategory.categoryId, streamCategory.streamCount, streamCategory.playlist,
                    streamCategory.isHidden, streamCategory.listPosition
                )
            )
        }
        return categoryPreferencesList
    }
}

/**
 * The leanback launcher category is listed first, so its results come before those of the standard
 * launcher.
 */
private val launcherCategories =
    arrayOf(Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER)

/**
 * Queries launchable activities for each category and flattens the results. It keeps the first
 * ResolveInfo seen for each activity class name, so an activity exposed in both categories appears
 * once, as its leanback result. The set tracks activity names, not package names.
 */
fun getApplications(packageManager: PackageManager): List<ResolveInfo> {
    return launcherCategories.map { launcherCategory ->
        val intent = Intent(Intent.ACTION_MAIN, null).also {
            it.addCategory(launcherCategory)
        }
        packageManager.queryIntentActivities(intent, 0)
    }.flatten().let { apps ->
        HashSet<String>()
            .let { addedPackages ->
                ArrayList<ResolveInfo>().also { finalApps ->
                    apps.forEach {
                        if (addedPackages.add(it.activityInfo.name))
                            finalApps.add(it)
                    }
                }
            }
    }
}

/**
 * Backing field for the shared repository. It is set only inside getRepository.
 */
private lateinit var repository: IboRepository

/**
 * Builds the database "ibo_db" and the repository once, under a lock on the IboRepository
 * companion object, so concurrent first calls create a single instance.
 * fallbackToDestructiveMigration drops stored data when the schema version changes without a
 * migration. allowMainThreadQueries lets every DAO call in the repository run on the main thread.
 * The application context is used so that no Activity is retained.
 */
fun getRepository(context: Context): IboRepository {
    synchronized(IboRepository) {
        if (!::repository.isInitialized)
            Room.databaseBuilder(
                context.applicationContext,
                IboDatabase::class.java, "ibo_db"
            )
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries().build().let {
                    repository = IboRepository(it, context.applicationContext)
                }
    }
    return repository
}

/**
 * Without the rename, this extension and getRepository(Context) would compile to the same JVM
 * signature and clash.
 */
@JvmName("getContextRepository")
fun Context.getRepository(): IboRepository = getRepository(this)

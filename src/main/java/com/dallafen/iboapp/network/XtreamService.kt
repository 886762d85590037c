/*
 * Declares the GET queries of a player_api.php server and the shared state that picks which server
 * and client they go through. Each query sends the username and password as URL parameters and
 * selects its data set by an action value fixed in the path. Most data sets appear twice: a
 * suspend form that returns the parsed list, and a Call form that the caller runs with enqueue or
 * execute. The xtreamApi getter builds XtreamApi from xtream_BASE_URL, so callers set that URL and
 * raise refreshXtreamClient before the next read to switch servers.
 */
package com.dallafen.iboapp.network

import com.dallafen.iboapp.models.XtreamCategoryModel
import com.dallafen.iboapp.models.XtreamChannelModel
import com.dallafen.iboapp.models.XtreamEpgInfoModel
import com.dallafen.iboapp.models.XtreamMovieInfoModel
import com.dallafen.iboapp.models.XtreamMovieModel
import com.dallafen.iboapp.models.XtreamSeriesInfoModel
import com.dallafen.iboapp.models.XtreamSeriesModel
import com.dallafen.iboapp.models.XtreamUserInfoModel

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface XtreamService {

    /**
     * Returns the Call without executing it; the caller runs it with enqueue or execute.
     */
    @Headers("Content-Type: application/json")
    @GET("player_api.php?")
    fun getUserInfo(
        @Query("username") username: String,
        @Query("password") password: String
    ): Call<XtreamUserInfoModel>

    /**
     * Retrofit appends the query parameters after the fixed action. For example, the request
     * becomes player_api.php?action=get_live_categories&username=u&password=p, resolved against
     * xtream_BASE_URL.
     */
    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamCategoryModel>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_vod_categories")
    suspend fun getMovieCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamCategoryModel>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamCategoryModel>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_live_streams")
    suspend fun getChannels(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamChannelModel>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_vod_streams")
    suspend fun getMovies(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamMovieModel>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String
    ): List<XtreamSeriesModel>

    /**
     * Retrofit leaves a null stream_id out of the URL, so the request then carries only the action
     * and the credentials.
     */
    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_short_epg")
    fun getEpgInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("stream_id") stream_id: Int?
    ): Call<XtreamEpgInfoModel>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_series_info")
    fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") series_id: Int?
    ): Call<XtreamSeriesInfoModel>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_vod_info")
    fun getMovieInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vod_id: Int?
    ): Call<XtreamMovieInfoModel>

    /**
     * Sends the same request as getUserInfo, with no action parameter, but returns the parsed
     * model directly to a coroutine.
     */
    @Headers("Content-Type: application/json")
    @GET("player_api.php?")
    suspend fun getXtreamUserInfo(
        @Query("username") username: String,
        @Query("password") password: String
    ): XtreamUserInfoModel


    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_live_categories")
    fun getXLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Call<List<XtreamCategoryModel>>


    /**
     * Sends the same request as getXLiveCategories but skips Gson, so the caller gets the raw body
     * and must read and close it.
     */
    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_live_categories")
    fun getXLiveCategoriesRaw(
        @Query("username") username: String,
        @Query("password") password: String
    ): Call<ResponseBody>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_vod_categories")
    fun getXMovieCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Call<List<XtreamCategoryModel>>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_series_categories")
    fun getXSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Call<List<XtreamCategoryModel>>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_live_streams")
    fun getXChannels(
        @Query("username") username: String,
        @Query("password") password: String
    ): Call<List<XtreamChannelModel>>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_vod_streams")
    fun getXMovies(
        @Query("username") username: String,
        @Query("password") password: String
    ): Call<List<XtreamMovieModel>>

    @Headers("Content-Type: application/json")
    @GET("player_api.php?action=get_series")
    fun getXSeries(
        @Query("username") username: String,
        @Query("password") password: String
    ): Call<List<XtreamSeriesModel>>

}

private lateinit var xtreamApiInstance: XtreamApi
/**
 * The service methods take credentials as arguments, so these values reach a request only when a
 * caller passes them in.
 */
var xtream_PASSWORD: String = ""
var xtream_USERNAME: String = ""
var xtream_BASE_URL: String = ""
/**
 * Starts true so the first read builds a client; the getter clears it after each rebuild.
 */
var refreshXtreamClient: Boolean = true

/**
 * Each read returns the cached client unless the flag is set. In that case it rebuilds from the
 * current xtream_BASE_URL under a lock on the XtreamApi class. Example: set xtream_BASE_URL to a
 * new server and set refreshXtreamClient to true. The next xtreamApi read returns a client for
 * that server, and later reads reuse it.
 */
val xtreamApi: XtreamApi
    get() {
        synchronized(XtreamApi::class.java) {
            if (!::xtreamApiInstance.isInitialized || refreshXtreamClient) {
                refreshXtreamClient = false
                xtreamApiInstance = XtreamApi()
            }
        }
        return xtreamApiInstance
    }

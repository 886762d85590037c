/*
 * Declares the newer Ibo backend's POST endpoints, each pairing a request body model with a
 * response model, and caches one IboApi per base URL.
 */
package com.dallafen.iboapp.network

import com.dallafen.iboapp.models.IboMessagesModel
import com.dallafen.iboapp.models.IboNotificationsPostBody
import com.dallafen.iboapp.models.IboPostBody
import com.dallafen.iboapp.models.IboUpdateModel
import com.dallafen.iboapp.models.IboUpdatePostBody
import com.dallafen.iboapp.models.IboUserInfoModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface IboService {

    @POST("custAuthActiCode")
    fun activateMACID(@Body iboData: IboPostBody): Call<IboUserInfoModel>

    @POST("custAuth")
    fun getUserLoginInfo(@Body iboData: IboPostBody): Call<IboUserInfoModel>

    /**
     * Uses the same custAuth endpoint as getUserLoginInfo; this suspend form returns the parsed
     * model instead of handing back a Call to run.
     */
    @POST("custAuth")
    suspend fun getUserInfo(@Body iboData: IboPostBody): IboUserInfoModel

    @POST("custAuthActiCode")
    suspend fun activateMAC(@Body iboData: IboPostBody): IboUserInfoModel

    @POST("get-notif")
    fun getNotifications(@Body iboData: IboNotificationsPostBody): Call<IboMessagesModel>

    @POST("message-list")
    fun getMessages(@Body iboData: IboPostBody): Call<IboMessagesModel>

    @POST("appupdates")
    fun getUpdates(@Body iboData: IboUpdatePostBody): Call<IboUpdateModel>
}

private lateinit var iboApi: IboApi

/**
 * Rebuilds whenever baseUrl differs from the cached one. Calling with A, then B, then A again
 * builds three clients, while repeated calls with one URL reuse a single client.
 */
fun getIboApi(baseUrl: String): IboApi {
    synchronized(IboApi::class.java) {
        if (!::iboApi.isInitialized || (baseUrl != iboApi.baseUrl)) {
            iboApi = IboApi(baseUrl)
        }
    }
    return iboApi
}

/*
 * Declares the JSON POST endpoints of the older Ibo backend and keeps one process-wide IboOldApi
 * that serves them. Callers get that client through getIboOldApi. They then either run a returned
 * Call themselves or call a suspend method from a coroutine, which returns the parsed model
 * directly.
 */
package com.dallafen.iboapp.network

import com.google.gson.JsonElement
import com.dallafen.iboapp.models.IboActivationBody
import com.dallafen.iboapp.models.IboEncryptedUserInfoModel
import com.dallafen.iboapp.models.IboOldPostBody
import com.dallafen.iboapp.models.IboOldPostEncryptedBody
import com.dallafen.iboapp.models.IboOldUserInfoModel

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface IboOldService {
    @Headers("Content-Type: application/json")
    @POST("activate-box-new")
    fun activateMACID(@Body iboData: IboActivationBody): Call<JsonElement>

    /**
     * Hits the same get-detail endpoint as getUserInfo, but the body comes back unparsed as
     * ResponseBody, so the caller decodes it.
     */
    @Headers("Content-Type: application/json")
    @POST("get-detail")
    fun getUserLoginInfo(@Body iboData: IboOldPostBody): Call<ResponseBody>

    @Headers("Content-Type: application/json")
    @POST("get-detail")
    suspend fun getUserInfo(@Body iboData: IboOldPostBody): IboOldUserInfoModel

    @Headers("Content-Type: application/json")
    @POST("device-reg")
    suspend fun getLoginUserInfo(@Body iboData: IboOldPostBody): IboOldUserInfoModel

    @Headers("Content-Type: application/json")
    @POST("android-reg")
    suspend fun getEncryptedLoginUserInfo(@Body iboData: IboOldPostEncryptedBody): IboEncryptedUserInfoModel

    /**
     * registerMAC and activateMAC post the same body type to reg-device and parse the same model.
     */
    @Headers("Content-Type: application/json")
    @POST("reg-device")
    suspend fun registerMAC(@Body iboData: IboOldPostBody): IboOldUserInfoModel

    @Headers("Content-Type: application/json")
    @POST("reg-device")
    suspend fun activateMAC(@Body iboData: IboOldPostBody): IboOldUserInfoModel
}

private lateinit var iboOldApi: IboOldApi

var IS_DEMO_PLAYLIST: Boolean = false;

/**
 * Only the first call builds the client. Later calls return that instance whatever baseUrl they
 * pass. It locks on the same class object as getIboApi.
 */
fun getIboOldApi(baseUrl: String): IboOldApi {
    synchronized(IboApi::class.java) {
        if (!::iboOldApi.isInitialized) {
            iboOldApi = IboOldApi(baseUrl)
        }
    }
    return iboOldApi
}

package com.dallafen.iboapp.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Reads xtream_BASE_URL at construction, so a later change takes effect only once getXtreamApi
 * builds a new instance.
 */
class XtreamApi() {

    /**
     * Ten-minute timeouts on every phase allow very large catalog downloads to finish.
     */
    private val client = OkHttpClient.Builder()
        .retryOnConnectionFailure(true)
        .connectTimeout(10, TimeUnit.MINUTES)
        .readTimeout(10, TimeUnit.MINUTES)
        .writeTimeout(10, TimeUnit.MINUTES)
        .build()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(xtream_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build()

    val service: XtreamService = retrofit.create(XtreamService::class.java)
}

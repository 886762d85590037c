package com.dallafen.iboapp.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Wraps its own OkHttpClient with retry on connection failure and request/response line logging.
 */
class IboOldApi(private val baseUrl: String) {

    private val client = OkHttpClient.Builder()
        .retryOnConnectionFailure(true)
        .addInterceptor(
            HttpLoggingInterceptor().apply {
                // Logs the request and response lines only: the bodies carry device and account
                // data, which stays out of the system log.
                level = HttpLoggingInterceptor.Level.BASIC // Set logging level
            }
        )
        .connectTimeout(10, TimeUnit.MINUTES)
        .readTimeout(10, TimeUnit.MINUTES)
        .writeTimeout(10, TimeUnit.MINUTES)
        .build()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val service: IboOldService = retrofit.create(IboOldService::class.java)
}

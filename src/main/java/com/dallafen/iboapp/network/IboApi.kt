/*
 * Builds one Retrofit client over a base URL and exposes its IboService; getIboApi compares
 * baseUrl to decide on rebuilding.
 */
package com.dallafen.iboapp.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class IboApi(val baseUrl: String) {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
    
    val service: IboService = retrofit.create(IboService::class.java)
}

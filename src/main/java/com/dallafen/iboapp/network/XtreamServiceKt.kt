@file:JvmName("XtreamServiceKt")

package com.dallafen.iboapp.network

private lateinit var xtreamApi: XtreamApi
var Xtream_PASSWORD: String = ""
var Xtream_USERNAME: String = ""
var Xtream_BASE_URL: String = ""
/**
 * Starts true so the first getXtreamApi call builds a client; set it back to true after changing
 * the base URL.
 */
var refreshXtreamClient: Boolean = true

fun getXtreamApi(): XtreamApi {
    synchronized(XtreamApi::class.java) {
        // Clearing the flag inside the lock means only one caller rebuilds per refresh request.
        if (!::xtreamApi.isInitialized || refreshXtreamClient) {
            refreshXtreamClient = false
            xtreamApi = XtreamApi()
        }
    }
    return xtreamApi
}

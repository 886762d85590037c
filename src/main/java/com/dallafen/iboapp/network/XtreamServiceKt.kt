@file:JvmName("XtreamServiceKt")

package com.dallafen.iboapp.network

private lateinit var xtreamApiInstance: XtreamApi
var xtream_PASSWORD: String = ""
var xtream_USERNAME: String = ""
var xtream_BASE_URL: String = ""
/**
 * Starts true so the first getXtreamApi call builds a client; set it back to true after changing
 * the base URL.
 */
var refreshXtreamClient: Boolean = true

val xtreamApi: XtreamApi
    get() {
        synchronized(XtreamApi::class.java) {
            // Clearing the flag inside the lock means only one caller rebuilds per refresh request.
            if (!::xtreamApiInstance.isInitialized || refreshXtreamClient) {
                refreshXtreamClient = false
                xtreamApiInstance = XtreamApi()
            }
        }
        return xtreamApiInstance
    }

@file:JvmName("IboOldServiceKt")

package com.dallafen.iboapp.network

private lateinit var iboOldApi: IboOldApi

var IS_DEMO_PLAYLIST: Boolean = false;

/**
 * The first baseUrl wins: later calls with a different URL still get the first instance.
 */
fun getIboOldApi(baseUrl: String): IboOldApi {
    // Locks on the IboApi class, the same monitor getIboApi uses, so the two getters serialize
    // with each other.
    synchronized(IboApi::class.java) {
        if (!::iboOldApi.isInitialized) {
            iboOldApi = IboOldApi(baseUrl)
        }
    }
    return iboOldApi
}

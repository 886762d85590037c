@file:JvmName("IboServiceKt")

package com.dallafen.iboapp.network

private lateinit var iboApi: IboApi

/**
 * Rebuilds the client whenever baseUrl differs from the cached one, so alternating URLs create a
 * new instance each time.
 */
fun getIboApi(baseUrl: String): IboApi {
    synchronized(IboApi::class.java) {
        if (!::iboApi.isInitialized || (baseUrl != iboApi.baseUrl)) {
            iboApi = IboApi(baseUrl)
        }
    }
    return iboApi
}

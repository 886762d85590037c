/*
 * Immutable data classes for a registration result, with status and request fields wrapping a
 * nested Data record that holds a single Urls record.
 */
package com.dallafen.iboapp.models

data class IboOldRegistrationInfo(
    val appRefId: String,
    val channelId: String,
    val data: Data,
    val httpCode: String,
    val module: String,
    val msg: String,
    val requestId: String,
    val status: Boolean,
    val statusCode: String
) {
    /**
     * is_trial and device_key are stored as Int, and expire_date is kept as an unparsed String.
     */
    data class Data(
        val device_key: Int,
        val expire_date: String,
        val is_trial: Int,
        val mac_address: String,
        val urls: Urls
    ) {
        data class Urls(
            val playlist_name: String,
            val url: String
        )
    }
}

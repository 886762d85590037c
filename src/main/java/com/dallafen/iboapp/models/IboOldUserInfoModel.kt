/*
 * Models a response envelope with status fields and an optional payload holding device details,
 * settings, themes and playlist URLs as nested data classes.
 */
package com.dallafen.iboapp.models

/**
 * The payload field is nullable, so readers must handle a response without data, and msg is typed
 * Any? so it may hold any shape.
 */
data class IboOldUserInfoModel(
    val appRefId: String,
    val channelId: String,
    val `data`: Data?,
    val httpCode: String,
    val module: String,
    val msg: Any?,
    val requestId: String,
    val status: Boolean,
    val statusCode: String
) {
    data class Data(
        val app_type: String,
        val device_key: String,
        val expiry_date: String,
        val is_trial: Int,
        val mac_address: String,
        val notifications: List<Any>,
        val settings: Settings,
        val themes: List<Theme>,
        val urls: List<Urls>
    ) {
        data class Settings(
            val app_caption: String,
            val app_email: String,
            val app_logo: String,
            val app_phone: String,
            val app_title: String
        )

        data class Theme(
            val name: String,
            val url: String
        )

        /**
         * Only _id is mutable here.
         */
        data class Urls(
            var _id: String,
            val playlist_name: String,
            val url: String
        )
    }
}

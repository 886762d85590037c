/*
 * Immutable snapshot of a device account: top-level device, expiry and trial fields, plus nested
 * records for box details, display settings, themes and playlist URLs. Because these are data
 * classes, every level gets value equality, copy and toString.
 */
package com.dallafen.iboapp.models

data class IboBoxInfoModel(
    val app_type: String,
    val box_dtls: BoxDtls,
    val device_key: Int,
    val expiry_date: String,
    val is_trial: Int,
    val mac_address: String,
    val notifications: List<Any>,
    val realtime: Int,
    val settings: Settings,
    val themes: List<Theme>,
    val urls: List<Url>
) {
    data class BoxDtls(
        val _id: String,
        val activated_by: String,
        val app_type: String,
        val created_time: String,
        val credit_count: Int,
        val device_key: Int,
        val expire_date: String,
        val is_trial: Int,
        val mac_address: String,
        val status: Int
    )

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
     * Each entry holds one playlist source with its login, password and PIN; epg_ur and epg_url
     * are two separate properties.
     */
    data class Url(
        val _id: String,
        val device_id: String,
        val epg_ur: String,
        val epg_url: String,
        val is_protected: Int,
        val password: String,
        val pin: String,
        val playlist_name: String,
        val url: String,
        val username: String
    )
}

/*
 * Wraps a list of EpgListings records, immutable values with all times held as strings.
 */
package com.dallafen.iboapp.models

data class XtreamEpgInfoModel (
    val epg_listings: List<EpgListings>
) {
    /**
     * A nested (not inner) class, so an instance is created without an outer XtreamEpgInfoModel.
     */
    data class EpgListings (
        val channel_id: String,
        val description: String,
        val end: String,
        val epg_id: String,
        val id: Int,
        val lang: String,
        val start: String,
        val start_timestamp: String,
        val stop: String,
        val stop_timestamp: String,
        val title: String
    )
}

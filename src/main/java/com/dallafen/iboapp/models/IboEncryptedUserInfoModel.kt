/*
 * Holds a response envelope whose responseData is a var String, so it can be replaced after
 * construction.
 */
package com.dallafen.iboapp.models

data class IboEncryptedUserInfoModel(
    val appRefId: String,
    val channelId: String,
    val httpCode: String,
    val module: String,
    val msg: String,
    val requestId: String,
    var responseData: String,
    val status: Boolean,
    val statusCode: String
)

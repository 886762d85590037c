/*
 * Immutable response model that wraps a status flag, a status code and a message around a list of
 * per-module update entries.
 */
package com.dallafen.iboapp.models

data class IboUpdateModel(
    val status: Boolean,
    val statusCode: String,
    val data: Data,
    val msg: String
){
    data class Data(
        val IBOPLAYERAPP:List<iBOPLAYERAPP>
    ){
        data class iBOPLAYERAPP(
            val id:Int,
            val app_version:String,
            val update_url:String,
            val description:String,
            val module_name:String,
            val created_at:String,
            val updated_at:String
        )
    }
}

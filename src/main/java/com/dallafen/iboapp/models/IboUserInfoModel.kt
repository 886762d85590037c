/*
 * Immutable user-info response: a status flag, codes and a message wrap a nested Data holding
 * exactly one user record.
 */
package com.dallafen.iboapp.models

data class IboUserInfoModel(
    val `data`: Data,
    val httpCode: Int,
    val msg: String,
    val status: Boolean,
    val statusCode: String
){
    data class Data(
        val IBOUser:IBO_User
    ){
        data class IBO_User(
            val email:Any,
            val expiry_date:String,
            val firstname:String,
            val gender:Any,
            val group_id:Int,
            val id:Int,
            val is_activated:Int,
            val lastname:Any,
            val mac_address:String,
            val status:Int,
            val streamlist_url:String,
            val streamlist_url2:String,
            val streamlist_url3:String,
            val streamlist_url4:String,
            val streamlist_url5:String,
            val username:Any
        )
    }
}

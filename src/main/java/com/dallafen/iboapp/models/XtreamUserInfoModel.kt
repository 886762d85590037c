/*
 * Wraps one nested UserInfo record, whose exp_date alone may be null.
 */
package com.dallafen.iboapp.models

data class XtreamUserInfoModel(val user_info: UserInfo) {
    data class UserInfo(
        val exp_date: String?,
        val status: String,
        val username: String
    )
}

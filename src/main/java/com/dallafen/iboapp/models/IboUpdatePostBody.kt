/*
 * Fixed request payload: its nested request data holds only constant values, so every instance is
 * identical.
 */
package com.dallafen.iboapp.models

class IboUpdatePostBody {
    val requestData: RequestData = RequestData()

    class RequestData{
        val requestId = "ABCD1234"
        val channelId = "IBOPLAYERAPP"
        val isValid = true
        val moduleName = "IBOPLAYERAPP"
    }
}

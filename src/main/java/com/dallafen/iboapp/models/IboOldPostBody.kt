/*
 * Builds a request body shaped like the JSON in the comment, where only macAddress can vary.
 */
package com.dallafen.iboapp.models

class IboOldPostBody() {
    /*{
      "channelId":"IBOPLAYER",
      "module":"IBOAPP",
      "domainId":"IBOSOL",
      "requestData":{
      "appType":"android",
      "macAddress":""
   }
}*/
    val channelId: String = "IBOPLAYER"
    val domainId: String = "IBOSOL"
    val module: String = "IBOAPP"
    /**
     * Each instance gets its own RequestData, so setting macAddress on one body leaves others
     * unchanged.
     */
    val requestData: RequestData = RequestData()

    class RequestData {
        val appType: String = "android"
        // This is a var that stays empty until a caller assigns it after construction.
        var macAddress: String = ""
    }
}

/*
 * Builds a request body shaped like the JSON in the comment below, where every value is a fixed
 * constant.
 */
package com.dallafen.iboapp.models

class IboNotificationsPostBody {
    /*{
      "channelId":"IBOPLAYER",
      "module":"IBO",
      "domainId":"IBOAPP",
      "requestData":{
      "isNotif":true
   }
}*/
    val channelId: String = "IBOPLAYER"
    val module: String = "IBO"
    val domainId: String = "IBOAPP"
    val requestData: RequestData = RequestData()

    class RequestData {
        // Always true, since it is a val with no constructor parameter to override it.
        val isNotif: Boolean = true
    }
}

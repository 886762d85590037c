package com.dallafen.iboapp.models

class IboOldPostEncryptedBody {
    /*{
      "domainId": "IBOAPP",
      "channelId": "IBOPLAYER",
      "requestId": "ABCD123456789",
      "module": "IBO",
      "requestEnc": "ENCRYPTED_DATA"
}*/
    var requestId: String = "ABCD123456789"
    val domainId: String = "IBOAPP"
    val channelId: String = "IBOPLAYER"
    val module: String = "IBO"
    var requestEnc: String = ""
}

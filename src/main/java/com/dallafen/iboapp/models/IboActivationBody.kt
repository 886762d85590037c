/*
 * Activation request payload: three fixed identifiers plus a nested, mutable activation code and
 * MAC address, both initially empty.
 */
package com.dallafen.iboapp.models

class IboActivationBody {
    val channelId: String = "IBOPLAYER"
    val domainId: String = "IBOAPP"
    val module: String = "IBO"

    val requestData: RequestData = RequestData()

    class RequestData {
        var activationCode: String = ""
        var macAddress: String = ""
    }
}

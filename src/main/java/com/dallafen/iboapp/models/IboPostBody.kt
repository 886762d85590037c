/*
 * Holds mutable request fields, with the channel and validity flag preset.
 */
package com.dallafen.iboapp.models

class IboPostBody {
    var isValid = true
    var channelId = "IBOPLAYER"
    var apiKey = ""
    var mac_address = ""
    var activation_code = ""
}

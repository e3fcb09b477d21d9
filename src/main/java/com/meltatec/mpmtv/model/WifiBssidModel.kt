package com.meltatec.mpmtv.model

/**
 * Sent to a page as JSON: {"BSSID": ..., "SSID": ...}.
 */
class WifiBssidModel {
    var BSSID: String? = null
    var SSID: String? = null
}

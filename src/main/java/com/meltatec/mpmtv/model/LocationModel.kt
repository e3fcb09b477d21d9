package com.meltatec.mpmtv.model

/**
 * Sent to a page as JSON.
 */
class LocationModel {
    var locationName: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}

package com.meltatec.mpmtv.model

/**
 * One entry of the country code list (resultData.list).
 */
class CountryCodeModel {
    var countryCode: String? = null
    var countryName: String? = null
    var phoneLength: Int = 0
}

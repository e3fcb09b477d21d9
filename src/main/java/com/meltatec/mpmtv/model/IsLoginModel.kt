package com.meltatec.mpmtv.model

/**
 * The "object" of the valid/standardlogin answer.
 */
class IsLoginModel {
    var usercenterUrl: String? = null
    var id: String? = null
    var mobile: String? = null
}

package com.meltatec.mpmtv.model

/**
 * The oauth/check_token answer.
 */
class ChackTokenModel {
    /** Expiry of the access token, in epoch seconds. */
    var exp: Long = 0
}

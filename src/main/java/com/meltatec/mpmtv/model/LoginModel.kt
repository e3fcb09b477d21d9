package com.meltatec.mpmtv.model

/**
 * The oauth/token answer (field names are the JSON keys).
 */
class LoginModel {
    var access_token: String = ""
    var refresh_token: String = ""
    var login_name: String = ""
    /** "local" or "enterprise". */
    var login_type: String = ""
    var name: String? = null
    var user_id: String = ""
    var company_code: String = ""
}

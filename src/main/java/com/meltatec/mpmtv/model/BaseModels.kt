/*
 * Gson response wrapper; the JSON key "object" maps to datas, while data holds a list payload.
 */
package com.meltatec.mpmtv.model

import com.google.gson.annotations.SerializedName

class BaseModels<T> {
    var code:Int = 0
    var message:String? = null
    var data: List<T>? = null

    @SerializedName("object")
    var datas: T? = null
}

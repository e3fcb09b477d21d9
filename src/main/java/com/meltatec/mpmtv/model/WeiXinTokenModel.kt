/*
 * Holds the fields of an access-token response and makes them Parcelable, so they can travel in a
 * Bundle or Intent. writeToParcel and createFromParcel must agree on field order and type: five
 * strings and one int, with the int in second place.
 */
package com.meltatec.mpmtv.model

import android.os.Parcel
import android.os.Parcelable

class WeiXinTokenModel : Parcelable{

    var access_token:String = ""
    /**
     * Stored as the raw integer from the response; no time is derived from it here.
     */
    var expires_in:Int = 0
    var refresh_token:String = ""
    var openid:String = ""
    var scope:String = ""
    var unionid:String = ""

    constructor(access_token: String, expires_in: Int, refresh_token: String, openid: String, scope: String, unionid: String) {
        this.access_token = access_token
        this.expires_in = expires_in
        this.refresh_token = refresh_token
        this.openid = openid
        this.scope = scope
        this.unionid = unionid
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the argument order of the constructor call in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(access_token)
        parcel.writeInt(expires_in)
        parcel.writeString(refresh_token)
        parcel.writeString(openid)
        parcel.writeString(scope)
        parcel.writeString(unionid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeiXinTokenModel> = object : Parcelable.Creator<WeiXinTokenModel> {
            // Each readString is asserted non-null with !!, so a parcel with a missing string
            // throws instead of producing a null field.
            override fun createFromParcel(parcel: Parcel): WeiXinTokenModel {
                return WeiXinTokenModel(
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!)
            }
            // Array slots start as null and are filled by the caller.
            override fun newArray(size: Int) = arrayOfNulls<WeiXinTokenModel?>(size)
        }
    }


}

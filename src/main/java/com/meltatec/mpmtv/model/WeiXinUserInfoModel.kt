/*
 * A user profile with nine string fields, an int sex and a list of privilege strings, all set
 * through the primary constructor. It is Parcelable, so it can be passed between screens in an
 * Intent or Bundle. Writing and reading use one fixed field order that both methods must keep in
 * step.
 */
package com.meltatec.mpmtv.model

import android.os.Parcel
import android.os.Parcelable

class WeiXinUserInfoModel(
        var openid: String,

        var nickname: String,

        var sex: Int,

        var language: String,

        var city: String,

        var province: String,

        var country: String,

        var headimgurl: String,

        var unionid: String,

        var privilege: List<String>

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order is openid, nickname, sex, then the six remaining strings, then privilege; adding or
     * moving a field means changing writeToParcel and createFromParcel together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(openid)
        parcel.writeString(nickname)
        parcel.writeInt(sex)
        parcel.writeString(language)
        parcel.writeString(city)
        parcel.writeString(province)
        parcel.writeString(country)
        parcel.writeString(headimgurl)
        parcel.writeString(unionid)
        // The list is written with its size first, which lets createStringArrayList rebuild it as
        // an ArrayList on the reading side.
        parcel.writeStringList(privilege)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeiXinUserInfoModel> = object : Parcelable.Creator<WeiXinUserInfoModel> {
            override fun createFromParcel(parcel: Parcel): WeiXinUserInfoModel {
                // The single readInt sits third to match writeInt(sex); reading it anywhere else
                // would shift every following string.
                return WeiXinUserInfoModel(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.createStringArrayList()!!)
            }

            override fun newArray(size: Int) = arrayOfNulls<WeiXinUserInfoModel?>(size)
        }
    }


}

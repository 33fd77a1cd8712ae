/*
 * Holds a question's code and title text, filled from JSON by Gson and able to be written to and
 * rebuilt from a Parcel.
 */
package com.wh.listen.fullmarks.data2

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionBean(
    @SerializedName("QCode")
    var qCode: String?,
    @SerializedName("TitleText")
    var titleText: String?
) : Parcelable {

    // Written by hand (kotlin-android-extensions does not run here): fields in declaration order.
    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel: qCode first, then titleText,
     * or the two values come back swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(qCode)
        parcel.writeString(titleText)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QuestionBean> {
            override fun createFromParcel(parcel: Parcel) = QuestionBean(
                parcel.readString(),
                parcel.readString()
            )

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int) = arrayOfNulls<QuestionBean>(size)
        }
    }
}

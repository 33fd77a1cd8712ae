/*
 * Holds a type and its type name as read from JSON through their SerializedName keys, and parcels
 * both as strings. writeToParcel writes type and then typeName, and createFromParcel reads them
 * back in that order, so changing the order on only one side swaps the two values.
 */
package com.wh.listen.fullmarks.data2

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionType(

    @SerializedName("Type")
    val type: String?,

    @SerializedName("TypeName")
    val typeName: String?

) : Parcelable {

    // Written by hand (kotlin-android-extensions does not run here): fields in declaration order.
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(typeName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QuestionType> {
            override fun createFromParcel(parcel: Parcel) = QuestionType(
                parcel.readString(),
                parcel.readString()
            )

            // Returns a null-filled array of the requested size.
            override fun newArray(size: Int) = arrayOfNulls<QuestionType>(size)
        }
    }
}

/*
 * Carries a level number and name, read from the JSON keys "Level" and "Name", and passes between
 * Android components as a Parcelable. Its CREATOR must read the fields in exactly the order that
 * writeToParcel writes them.
 */
package com.wh.listen.fullmarks.data2

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Level(
    @SerializedName(value = "Level")
    val level: Int?,
    @SerializedName(value = "Name")
    val name: String?
) : Parcelable {

    // Written by hand (kotlin-android-extensions does not run here): fields in declaration order.
    override fun describeContents() = 0

    /**
     * writeValue is used for the Int? so that a null level survives the round trip, which writeInt
     * could not do. readValue in createFromParcel is its matching read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(level)
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Level> {
            override fun createFromParcel(parcel: Parcel) = Level(
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<Level>(size)
        }
    }
}

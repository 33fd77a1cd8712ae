/*
 * Models one Gson-parsed row of six nullable strings and lets it travel through Android Parcels.
 * writeToParcel and the Parcel constructor must keep exactly the same field order, because a
 * Parcel stores values without names.
 */
package com.wh.tlbfb.qv.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CommonDataBean(
    @SerializedName("IsAnswered")
    val isAnswered: String?,
    @SerializedName("ItemID")
    val itemID: String?,
    @SerializedName("ItemName")
    val itemName: String?,
    @SerializedName("QuestionCode")
    val questionCode: String?,
    @SerializedName("SortNum")
    val sortNum: String?,
    @SerializedName("WorkID")
    val workID: String?
): Parcelable {
    /**
     * Reads the six strings in the order writeToParcel wrote them; reordering either side silently
     * shifts values into the wrong fields.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(isAnswered)
        writeString(itemID)
        writeString(itemName)
        writeString(questionCode)
        writeString(sortNum)
        writeString(workID)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommonDataBean> = object : Parcelable.Creator<CommonDataBean> {
            override fun createFromParcel(source: Parcel): CommonDataBean = CommonDataBean(source)
            override fun newArray(size: Int): Array<CommonDataBean?> = arrayOfNulls(size)
        }
    }
}

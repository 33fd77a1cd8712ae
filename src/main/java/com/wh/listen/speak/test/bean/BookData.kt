/*
 * Describes a book record that Gson fills from the JSON keys named in @SerializedName, with all
 * fourteen fields kept as nullable Strings, prices and flags included. The class is Parcelable so
 * it can travel inside a Parcel. writeToParcel writes the fields in declaration order, and CREATOR
 * rebuilds the object through the secondary constructor, which reads them back in that same order.
 * Only isPay is a var, so it is the one field that can change after construction.
 */
package com.wh.listen.speak.test.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BookData(
    @SerializedName("BookCode")
    val bookCode: String?,
    @SerializedName("BookName")
    val bookName: String?,
    @SerializedName("CoverImage")
    val coverImage: String?,
    @SerializedName("BookType")
    val bookType: String?,
    @SerializedName("IsOnLine")
    val isOnLine: String?,
    @SerializedName("IsCharge")
    val isCharge: String?,
    @SerializedName("Price")
    val price: String?,
    @SerializedName("SoldPrice")
    val soldPrice: String?,
    @SerializedName("ChargeDelay")
    val chargeDelay: String?,
    @SerializedName("IsPay")
    var isPay: String?,
    @SerializedName("SortNum")
    val sortNum: String?,
    @SerializedName("FileUrl")
    val fileUrl: String?,
    @SerializedName("FileHash")
    val fileHash: String?,
    @SerializedName("Descript")
    val descript: String?
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel wrote them, and a null that was written comes
     * back as null. Reordering either side would shift values into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bookCode)
        parcel.writeString(bookName)
        parcel.writeString(coverImage)
        parcel.writeString(bookType)
        parcel.writeString(isOnLine)
        parcel.writeString(isCharge)
        parcel.writeString(price)
        parcel.writeString(soldPrice)
        parcel.writeString(chargeDelay)
        parcel.writeString(isPay)
        parcel.writeString(sortNum)
        parcel.writeString(fileUrl)
        parcel.writeString(fileHash)
        parcel.writeString(descript)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BookData> = object : Parcelable.Creator<BookData> {
            override fun createFromParcel(parcel: Parcel): BookData {
                return BookData(parcel)
            }

            // The returned array's slots all start as null.
            override fun newArray(size: Int): Array<BookData?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Holds one question record as Gson reads it, with each property bound to a JSON key by its
 * SerializedName, and lets it pass between Android components as a Parcel. writeToParcel writes
 * all seventeen fields as strings in constructor order, and CREATOR reads them back in that same
 * order to rebuild the object. Any field that is added, removed or reordered must change both
 * lists together, or values land in the wrong properties.
 */
package com.wh.listen.fullmarks.data2

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The lint suppression applies because CREATOR is declared by hand in the companion object below.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionData(

        @SerializedName("AnswerCode")
        var answerCode: String?,

        @SerializedName("AnswerDate")
        var answerDate: String?,

        @SerializedName("AnswerType")
        var answerType: String?,

        @SerializedName("AnswerWay")
        val answerWay: String?,

        @SerializedName("BookCode")
        val bookCode: String?,

        @SerializedName("DateTime")
        val dateTime: String?,

        @SerializedName("FileHash")
        val fileHash: String?,

        @SerializedName("FilePath")
        val filePath: String?,

        @SerializedName("IsAnswered")
        var isAnswered: String?,

        @SerializedName("IsCharge")
        val isCharge: String?,

        @SerializedName("QCode")
        val qCode: String?,

        @SerializedName("QType")
        val qType: String?,

        @SerializedName("RightRate")
        var rightRate: String?,

        @SerializedName("TitleText")
        val titleText: String?,

        @SerializedName("UserMark")
        var userMark: String?,

        @SerializedName("QLevel")
        var qLevel: String?,

        @SerializedName("QuestionType")
        val questionType: String?

) : Parcelable {

    // Written by hand (kotlin-android-extensions does not run here): fields in declaration order.
    override fun describeContents() = 0

    /**
     * Null strings pass through writeString and come back as null from readString, so fields
     * missing from the JSON stay null after a round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(answerCode)
        parcel.writeString(answerDate)
        parcel.writeString(answerType)
        parcel.writeString(answerWay)
        parcel.writeString(bookCode)
        parcel.writeString(dateTime)
        parcel.writeString(fileHash)
        parcel.writeString(filePath)
        parcel.writeString(isAnswered)
        parcel.writeString(isCharge)
        parcel.writeString(qCode)
        parcel.writeString(qType)
        parcel.writeString(rightRate)
        parcel.writeString(titleText)
        parcel.writeString(userMark)
        parcel.writeString(qLevel)
        parcel.writeString(questionType)
    }

    companion object {
        /**
         * JvmField makes CREATOR a plain static field, which the Android Parcelable machinery
         * needs in order to find it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<QuestionData> {
            // Each readString fills the next constructor argument, so the seventeenth read must
            // match questionType, the last value written.
            override fun createFromParcel(parcel: Parcel) = QuestionData(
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
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            override fun newArray(size: Int) = arrayOfNulls<QuestionData>(size)
        }
    }
}

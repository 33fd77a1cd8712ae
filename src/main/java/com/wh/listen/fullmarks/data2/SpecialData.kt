/*
 * Holds one record that Gson fills from keys such as "SpecialID" and "QuestionList", and passes it
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel work as a
 * pair: fields are written and read back by position only, so both must list the same fields in
 * the same order with matching types.
 */
package com.wh.listen.fullmarks.data2

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The lint check for a missing creator is silenced; the companion below defines CREATOR
 * explicitly.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class SpecialData(
    @SerializedName("AnswerCode")
    var answerCode: String?,
    @SerializedName("AnswerDate")
    var answerDate: String?,
    @SerializedName("IsAnswered")
    var isAnswered: String?,
    @SerializedName("IsCharge")
    val isCharge: String?,
    @SerializedName("KeyPointsPage")
    val keyPointsPage: String?,
    @SerializedName("RightRate")
    var rightRate: String?,
    @SerializedName("SkillPage")
    val skillPage: String?,
    @SerializedName("SpecialID")
    val specialID: String?,
    @SerializedName("SpecialTitle")
    val specialTitle: String?,
    @SerializedName("UserMark")
    var userMark: String?,

    @SerializedName("QuestionType")
    var questionType: String?,
    @SerializedName("Level")
    var level: Int?,
    @SerializedName("QTitle")
    var qTitle: String?,
    //题目列表
    @SerializedName("QuestionList")
    var questionList: List<QuestionBean>?
) : Parcelable {

    // Written by hand (kotlin-android-extensions does not run here): fields in declaration order.
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(answerCode)
        parcel.writeString(answerDate)
        parcel.writeString(isAnswered)
        parcel.writeString(isCharge)
        parcel.writeString(keyPointsPage)
        parcel.writeString(rightRate)
        parcel.writeString(skillPage)
        parcel.writeString(specialID)
        parcel.writeString(specialTitle)
        parcel.writeString(userMark)
        parcel.writeString(questionType)
        // writeValue stores a type tag before the value, so a null level survives the round trip
        // and readValue gives back null.
        parcel.writeValue(level)
        parcel.writeString(qTitle)
        // A null list is written as a -1 length marker, which createTypedArrayList reads back as
        // null; each QuestionBean is written through its own Parcelable methods.
        parcel.writeTypedList(questionList)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SpecialData> {
            // The reads follow the write order exactly; eleven readString calls fill answerCode
            // through questionType before level.
            override fun createFromParcel(parcel: Parcel) = SpecialData(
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
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.createTypedArrayList(QuestionBean.CREATOR)
            )

            // Gives an array of the requested size with every slot null.
            override fun newArray(size: Int) = arrayOfNulls<SpecialData>(size)
        }
    }
}

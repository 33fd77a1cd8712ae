package com.wh.listen.fullmarks.data2

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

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

) : Parcelable

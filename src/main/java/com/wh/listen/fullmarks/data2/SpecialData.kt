package com.wh.listen.fullmarks.data2

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code and CREATOR, so the lint warning is suppressed. Gson
 * fills fields by the SerializedName keys, and a missing key leaves null. Flags like IsAnswered
 * and IsCharge arrive as strings, not booleans. The var fields can change after parsing.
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
) : Parcelable

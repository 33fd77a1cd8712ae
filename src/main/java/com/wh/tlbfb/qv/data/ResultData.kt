/*
 * Holds one answer's evaluation record as parsed by Gson. Each property is bound to a capitalized
 * JSON key through @SerializedName, so the Kotlin name can be renamed freely but the string must
 * match the payload. userMark, rightRate and userRank are var and can be changed after parsing.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection, so a key missing from the JSON can leave a non-null
 * String property null despite its declared type.
 */
data class ResultData (
    @SerializedName("AnswerCode") val answerCode: String,  //答案编码
    @SerializedName("QuestionCode") val questionCode: String, //题目编码
    @SerializedName("QuestionTitle") val questionTitle: String,  //题目内容
    @SerializedName("BookCode") val bookCode: String,  //所属书编码
    @SerializedName("BookType") val bookType: String,
    @SerializedName("BookCate") val bookCate: String,
    @SerializedName("AnswerType") val answerType: String,
    @SerializedName("UserMark") var userMark: Float, //评分
    @SerializedName("Star") val star: Int,  //几颗星
    @SerializedName("RightRate") var rightRate: Float, //总体分数
    @SerializedName("AnswerInfo") val answerInfo: String,  //评测详情
    @SerializedName("AnswerDate") val answerDate: String, //评测时间
    @SerializedName("Version") val version: String,
    @SerializedName("UserRank") var userRank: String
)

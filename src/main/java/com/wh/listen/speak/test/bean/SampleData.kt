/*
 * Gson model for one answer record, pairing book, question and file details with the user's score
 * and answer state. Every value is a String, including marks, sort order and flags, so callers
 * must parse them.
 */
package com.wh.listen.speak.test.bean

import com.google.gson.annotations.SerializedName

data class SampleData(@SerializedName("AnswerCode") val answerCode:String,
                      @SerializedName("AnswerDate") val answerDate:String,
                      @SerializedName("AnswerType") val answerType:String,
                      @SerializedName("BookCode") var bookCode:String,
                      @SerializedName("BookType") var bookType:String,
                      @SerializedName("DataStatus") val dataStatus:String,
                      @SerializedName("FileHash") val fileHash:String,
                      @SerializedName("FilePath") val filePath:String,
                      @SerializedName("FullMark") val fullMark:String,
                      @SerializedName("IsAnswered") val isAnswered:String,
                      @SerializedName("IsCharge") val isCharge:String,
                      @SerializedName("QCode") val qCode:String,
                      @SerializedName("SortNum") val sortNum:String,
                      @SerializedName("TitleText") val titleText:String,
                      @SerializedName("UserMark") val userMark:String,
                      @SerializedName("UserSLevel") val userSLevel:String,
                      @SerializedName("Version") val version:String
                      )

package com.wh.listen.fullmarks.data2

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionBean(
    @SerializedName("QCode")
    var QCode: String?,
    @SerializedName("TitleText")
    var TitleText: String?
) : Parcelable

package com.wh.listen.fullmarks.data2

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionType(

    @SerializedName("Type")
    val type: String?,

    @SerializedName("TypeName")
    val typeName: String?

) : Parcelable

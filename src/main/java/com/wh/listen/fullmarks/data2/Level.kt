package com.wh.listen.fullmarks.data2

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Both fields may be null when Gson finds their keys missing.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Level(
    @SerializedName(value = "Level")
    val level: Int?,
    @SerializedName(value = "Name")
    val name: String?
) : Parcelable

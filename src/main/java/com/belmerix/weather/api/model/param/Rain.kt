package com.belmerix.weather.api.model.param

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Rain volume in mm for the last hour and the last three hours. */
data class Rain(
    @SerializedName("1h")
    val oneHour: Double? = null,
    @SerializedName("3h")
    val threeHours: Double? = null
) : Serializable

package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/** Ponto da curva de retenção por antiguidade da coorte. */
data class RetentionPointDto(
    @SerializedName(value = "day")
    val day: Int = 0,
    @SerializedName(value = "retained")
    val retained: Double = 0.0,
)

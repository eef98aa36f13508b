package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/** Taxas de retenção agregadas (7 e 30 dias). */
data class RetentionDto(
    @SerializedName(value = "days7")
    val days7: Double = 0.0,
    @SerializedName(value = "days30")
    val days30: Double = 0.0,
)

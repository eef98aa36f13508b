package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/** Resposta de retenção: data da coorte + curva por dia. */
data class RetentionResponse(
    @SerializedName(value = "cohortDate")
    val cohortDate: String = "",
    /** Curva por antiguidade da coorte. */
    @SerializedName(value = "data")
    val data: List<RetentionPointDto> = emptyList(),
)

package com.melletia.app.billing

import com.google.gson.annotations.SerializedName

/** Wrapper for `{ "plans": [...] }`. */
data class PlansResponse(
    @SerializedName("plans") val plans: List<PlanDto> = emptyList(),
)

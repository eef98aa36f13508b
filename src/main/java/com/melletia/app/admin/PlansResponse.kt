/*
 * Holds the list of subscription plans read from the "plans" JSON key.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Built without arguments, plans defaults to an empty list.
 */
data class PlansResponse(
    @SerializedName(value = "plans")
    val plans: List<PlanDto> = emptyList(),
)

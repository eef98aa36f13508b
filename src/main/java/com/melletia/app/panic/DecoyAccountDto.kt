/*
 * Carries one decoy account as the server's JSON describes it, mapped field by field with Gson.
 */
package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

/**
 * The JSON key decoy_name fills username, so the property name differs from the wire name.
 */
data class DecoyAccountDto(
    @SerializedName("id")           val id: String,
    @SerializedName("decoy_name")   val username: String,
    @SerializedName("is_active")    val active: Boolean = false,
    @SerializedName("created_at")   val createdAt: String? = null,
    @SerializedName("user_id")      val userId: String? = null,
)

/*
 * Response with an optional ttl_seconds value and enabled flag, both nullable.
 */
package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class DisappearingResponse(
    @SerializedName("ttl_seconds") val ttlSeconds: Long? = null,
    val enabled: Boolean? = null,
)

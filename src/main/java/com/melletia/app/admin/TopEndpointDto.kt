/*
 * Pairs an endpoint string with a Long count, defaulting to empty and zero.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class TopEndpointDto(
    @SerializedName("endpoint")  val endpoint: String = "",
    @SerializedName("count")     val count:    Long   = 0
)

/*
 * Reports whether a duress PIN is enabled and which action it performs.
 */
package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

data class DuressStatusDto(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("action")  val action: String = "wipe"
)

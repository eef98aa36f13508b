/*
 * Request body that carries only the tier to assign, under the JSON key tier.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class SetUserTierRequest(
    @SerializedName("tier") val tier: String,
)

/*
 * Session counts active and uniqueUsers as Ints, mapped by Gson and defaulting to zero.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class UsageSessionsDto(
    @SerializedName("active") val active: Int = 0,
    @SerializedName("uniqueUsers") val uniqueUsers: Int = 0
)

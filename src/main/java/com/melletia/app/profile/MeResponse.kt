/*
 * Gson wrapper holding the current user profile under the JSON key user.
 */
package com.melletia.app.profile

import com.google.gson.annotations.SerializedName

data class MeResponse(
    @SerializedName("user") val user: UserProfileDto,
)

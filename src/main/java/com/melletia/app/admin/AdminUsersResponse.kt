/*
 * Gson model holding a user list and a total count, which default to empty and zero.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AdminUsersResponse(
    @SerializedName("users") val users: List<AdminUserDto> = emptyList(),
    @SerializedName("total") val total: Int = 0,
)

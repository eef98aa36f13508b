/*
 * One error code and its count, mapped by Gson from the code and total fields.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class ErrorCodeDto(
    @SerializedName("code") val code: String = "",
    @SerializedName("total") val total: Long = 0
)

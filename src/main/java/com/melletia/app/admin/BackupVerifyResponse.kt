/*
 * Gson-mapped backup check result: a validity flag plus an optional message.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class BackupVerifyResponse(
    @SerializedName("valid") val valid: Boolean = false,
    @SerializedName("message") val message: String? = null
)

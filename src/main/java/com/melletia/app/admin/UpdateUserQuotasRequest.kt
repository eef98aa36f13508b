/*
 * Request body using snake_case JSON keys; each field is nullable, defaults to null, and Gson
 * omits nulls by default.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class UpdateUserQuotasRequest(
    @SerializedName("custom_storage_quota") val customStorageQuota: Long?   = null,
    @SerializedName("max_devices")          val maxDevices:         Int?    = null,
    @SerializedName("country")              val country:            String? = null
)

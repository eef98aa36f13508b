/*
 * One backup entry as mapped by Gson; id is the only property without a default value.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class BackupDto(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String? = null,
    @SerializedName("size") val size: Long = 0,
    @SerializedName("status") val status: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)

/*
 * Backup settings mapped to and from JSON by Gson, with snake_case keys bound through
 * SerializedName.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class BackupConfigDto(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("frequency") val frequency: String = "daily",
    @SerializedName("retention_days") val retentionDays: Int = 30,
    @SerializedName("include_media") val includeMedia: Boolean = false,
    @SerializedName("last_backup_at") val lastBackupAt: String? = null
)

/*
 * Gson-mapped wrapper holding the backup list under the "backups" key.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class BackupsResponse(
    @SerializedName("backups") val backups: List<BackupDto> = emptyList()
)

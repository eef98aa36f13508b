/*
 * Holds backup code strings, defaulting to an empty list when none are passed.
 */
package com.melletia.app.data.remote.dto

data class BackupCodesResponse(val backupCodes: List<String> = emptyList())

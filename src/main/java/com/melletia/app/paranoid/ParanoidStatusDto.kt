/*
 * Paranoid-mode status from the status endpoint and socket events. The default value means
 * disabled, with zero counts.
 */
package com.melletia.app.paranoid

import com.google.gson.annotations.SerializedName

data class ParanoidStatusDto(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("active_messages") val activeMessages: Int = 0,
    @SerializedName("wiped_count") val wipedCount: Int = 0
)

/*
 * Holds the server's panic status, including how many times panic has fired and when it last
 * fired.
 */
package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

/**
 * lastTriggeredAt stays a raw string, because no date parsing happens here.
 */
data class PanicStatusDto(
    @SerializedName("enabled")          val enabled: Boolean = false,
    @SerializedName("wipe_on_trigger")  val wipeOnTrigger: Boolean = true,
    @SerializedName("trigger_count")    val triggerCount: Int = 0,
    @SerializedName("last_triggered_at") val lastTriggeredAt: String? = null
)

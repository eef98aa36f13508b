/*
 * Holds one tier's usage against its limits. Every counter is nullable, so a key absent from the
 * JSON stays null instead of reading as zero. Used and limit fields pair up for messages, calls
 * and minutes, while bytesUsed pairs with quotaLimit.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class ServiceQuotaRowDto(
    @SerializedName("tier") val tier: String = "",
    @SerializedName("users") val users: Int? = null,
    @SerializedName("messagesUsed") val messagesUsed: Long? = null,
    @SerializedName("messagesLimit") val messagesLimit: Long? = null,
    @SerializedName("callsUsed") val callsUsed: Long? = null,
    @SerializedName("callsLimit") val callsLimit: Long? = null,
    @SerializedName("minutesUsed") val minutesUsed: Long? = null,
    @SerializedName("minutesLimit") val minutesLimit: Long? = null,
    @SerializedName("bytesUsed") val bytesUsed: Long? = null,
    @SerializedName("quotaLimit") val quotaLimit: Long? = null,
)

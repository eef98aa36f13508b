/*
 * Body that enables settings panic with a PIN, a wipe flag and contacts to notify.
 */
package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

data class PanicSetupRequest(
    @SerializedName("pin") val pin: String,
    @SerializedName("wipe_on_trigger") val wipeOnTrigger: Boolean = true,
    @SerializedName("notify_contacts") val notifyContacts: List<String> = emptyList()
)

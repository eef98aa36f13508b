/*
 * Body sent to set a duress PIN, with action defaulting to wipe.
 */
package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

data class DuressSetupRequest(
    @SerializedName("pin")    val pin: String,
    @SerializedName("action") val action: String = "wipe"
)

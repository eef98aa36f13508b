/*
 * JSON body for a vote, sending the chosen direction under "direction".
 */
package com.melletia.app.suggestions

import com.google.gson.annotations.SerializedName

data class VoteRequest(
    @SerializedName("direction") val direction: String   // "up" | "down"
)

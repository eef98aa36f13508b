/*
 * Gson reads chat messages, using @SerializedName to map snake_case JSON keys onto the camelCase
 * properties.
 */
package com.melletia.app.conference

import com.google.gson.annotations.SerializedName

data class ConferenceChatMessageDto(
    val id: String,
    @SerializedName("sender_id") val senderId: String,
    @SerializedName("sender_name") val senderName: String? = null,
    val text: String,
    @SerializedName("sent_at") val sentAt: String? = null,
)

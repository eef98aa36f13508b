/*
 * Sender key payload; senderKeyId defaults to 0 and rotatedAt to null.
 */
package com.melletia.app.group

data class GroupSenderKeyResponse(
    val senderKey: String,
    val senderKeyId: Long = 0L,
    val rotatedAt: String? = null,
)

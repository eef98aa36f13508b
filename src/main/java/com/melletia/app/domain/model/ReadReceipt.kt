package com.melletia.app.domain.model

/** Per-user delivery and read receipt. */
data class ReadReceipt(
    val userId: String,
    val userName: String? = null,
    val deliveredAt: String? = null,
    val readAt: String? = null,
)

package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

// ---------------------------------------------------------------------------
// Receipts
// ---------------------------------------------------------------------------

data class ReceiptDto(
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("read_at")
    val readAt: String? = null,
    @SerializedName("delivered_at")
    val deliveredAt: String? = null
)

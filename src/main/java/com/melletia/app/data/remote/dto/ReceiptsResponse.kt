/*
 * Wraps a receipt list that is declared nullable and defaults to null.
 */
package com.melletia.app.data.remote.dto

data class ReceiptsResponse(
    val receipts: List<ReceiptDto>? = null
)

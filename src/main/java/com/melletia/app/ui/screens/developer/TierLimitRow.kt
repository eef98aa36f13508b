/*
 * Holds one tier's limits as display strings, not numbers.
 */
package com.melletia.app.ui.screens.developer

internal data class TierLimitRow(
    val tier: String,
    val requestsPerDay: String,
    val apiKeys: String,
    val webhooks: String,
)

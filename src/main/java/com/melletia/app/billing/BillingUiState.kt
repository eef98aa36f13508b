/*
 * Holds everything the billing UI shows, combining BillingApi results with separate loading flags
 * for main data, plans and history so each can load independently.
 */
package com.melletia.app.billing

data class BillingUiState(
    val status: BillingStatusDto? = null,
    val subscription: SubscriptionDto? = null,
    val history: List<SubscriptionDto> = emptyList(),
    val plans: List<PlanDto> = emptyList(),
    val quota: QuotaSummaryDto? = null,
    val portalUrl: String? = null,
    val checkoutUrl: String? = null,
    val loading: Boolean = false,
    val plansLoading: Boolean = false,
    val historyLoading: Boolean = false,
    val message: String? = null,
    val error: String? = null
)

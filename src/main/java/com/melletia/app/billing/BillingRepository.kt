/*
 * Exposes billing calls as suspend functions that each make one BillingApi request inside
 * runCatching, so a thrown error comes back as a failed Result. Most functions unwrap one field of
 * the response, such as the plan list or a URL.
 */
package com.melletia.app.billing

import javax.inject.Inject
import javax.inject.Singleton

/** Wraps [BillingApi] calls, turning thrown errors into failed [Result]s. */
@Singleton
class BillingRepository @Inject constructor(
    private val api: BillingApi,
) {
    suspend fun status(): Result<BillingStatusDto> = runCatching { api.status() }

    /** Falls back to the free tier when the server reports no subscription. */
    suspend fun subscription(): Result<SubscriptionDto> = runCatching {
        api.subscription().subscription ?: SubscriptionDto.FREE_DEFAULT
    }
    /**
     * Returns the whole response, with no free-tier fallback when the subscription is absent.
     */
    suspend fun subscriptionWithHistory(): Result<SubscriptionResponse> = runCatching { api.subscription() }
    suspend fun plans(): Result<List<PlanDto>> = runCatching { api.plans().plans }
    suspend fun quota(): Result<QuotaSummaryDto> = runCatching { api.quota() }
    /**
     * A null tierKey is passed into the request unchanged, and the returned URL may itself be
     * null.
     */
    suspend fun subscribe(tierKey: String?): Result<String?> = runCatching { api.subscribe(SubscribeRequest(tierKey)).url }
    suspend fun cancel(): Result<Unit> = runCatching { api.cancel() }
    suspend fun portal(): Result<String?> = runCatching { api.portal().url }
    suspend fun sendFeedback(rating: Int, comment: String?): Result<Unit> = runCatching {
        api.feedback(FeedbackRequest(rating, comment))
    }

    /**
     * Sends only the message and leaves category and contact email at the request's defaults.
     */
    suspend fun sendFeedbackMessage(message: String): Result<Unit> = runCatching {
        api.feedbackMessage(FeedbackMessageRequest(message = message))
    }

    suspend fun submitFeedback(message: String, category: String?, contactEmail: String?): Result<Unit> = runCatching {
        api.feedbackMessage(
            FeedbackMessageRequest(message = message, category = category, contactEmail = contactEmail),
        )
    }
}

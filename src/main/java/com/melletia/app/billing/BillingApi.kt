/*
 * Declares the billing endpoints as Retrofit suspend functions. Each call suspends the calling
 * coroutine and returns the decoded response body, and a non-2xx response surfaces as a thrown
 * exception.
 */
package com.melletia.app.billing

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface BillingApi {
    @GET("billing/status")
    suspend fun status(): BillingStatusDto

    @GET("billing/subscription")
    suspend fun subscription(): SubscriptionResponse

    @GET("public/plans")
    suspend fun plans(): PlansResponse

    @GET("billing/quota-summary")
    suspend fun quota(): QuotaSummaryDto

    @POST("billing/subscribe")
    suspend fun subscribe(@Body body: SubscribeRequest): SubscribeResponse

    @POST("billing/portal")
    suspend fun portal(): PortalResponse

    @POST("billing/cancel")
    suspend fun cancel()

    @POST("billing/feedback")
    suspend fun feedback(@Body body: FeedbackRequest)

    /**
     * Posts to the same path as feedback, so the two requests differ only in the JSON fields they
     * send.
     */
    @POST("billing/feedback")
    suspend fun feedbackMessage(@Body body: FeedbackMessageRequest)

    /**
     * The response is decoded as a JSON object mapping string keys to booleans.
     */
    @GET("billing/feedback/can-show")
    suspend fun canShowFeedback(): Map<String, Boolean>
}

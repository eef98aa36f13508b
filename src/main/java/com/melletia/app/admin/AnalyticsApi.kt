/*
 * Declares Retrofit suspend endpoints for admin analytics, each a GET relative to the client's
 * base URL that returns a response object. Most take a startDate and endDate query pair as
 * strings. The optional parameters default to null, and Retrofit leaves a null query out of the
 * URL.
 */
package com.melletia.app.admin

import retrofit2.http.GET
import retrofit2.http.Query

/** Analytics endpoints. */
interface AnalyticsApi {

    @GET("analytics/overview")
    suspend fun overview(): AnalyticsOverviewDto

    @GET("analytics/metrics/daily")
    suspend fun dailyMetrics(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("metricType") metricType: String? = null,
    ): DailyMetricsResponse

    @GET("analytics/users/activity")
    suspend fun userActivity(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("groupBy") groupBy: String? = null,
    ): UserActivityResponse

    @GET("analytics/messages")
    suspend fun messages(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
    ): MessageStatsDto

    @GET("analytics/calls")
    suspend fun calls(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
    ): CallStatsDto

    @GET("analytics/sessions")
    suspend fun sessions(
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
    ): SessionsResponse

    /**
     * Retention is keyed by a single cohort date rather than a range, and days is left out when
     * null.
     */
    @GET("analytics/retention")
    suspend fun retention(
        @Query("cohortDate") cohortDate: String,
        @Query("days") days: Int? = null,
    ): RetentionResponse
}

/*
 * Wraps each AnalyticsApi call in runCatching, so callers get a Result and any exception thrown by
 * the call becomes a failure instead of propagating. The injector supplies the api, and the
 * Singleton scope keeps one instance per component.
 */
package com.melletia.app.admin

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AnalyticsRepository @Inject constructor(
    private val api: AnalyticsApi
) {
    suspend fun overview(): Result<AnalyticsOverviewDto> = runCatching { api.overview() }

    suspend fun userActivity(
        startDate: String,
        endDate: String,
        groupBy: String? = null
    ): Result<List<UserActivityPointDto>> = runCatching {
        // List endpoints return a wrapper whose data field is unwrapped here, so callers see only
        // the points.
        api.userActivity(startDate, endDate, groupBy).data
    }

    suspend fun retention(
        cohortDate: String,
        days: Int? = null
    ): Result<RetentionResponse> = runCatching { api.retention(cohortDate, days) }

    suspend fun sessions(
        startDate: String,
        endDate: String
    ): Result<List<SessionPointDto>> = runCatching { api.sessions(startDate, endDate).data }

    suspend fun dailyMetrics(
        startDate: String,
        endDate: String,
        metricType: String? = null
    ): Result<List<DailyMetricDto>> = runCatching {
        api.dailyMetrics(startDate, endDate, metricType).data
    }

    suspend fun messages(
        startDate: String,
        endDate: String
    ): Result<MessageStatsDto> = runCatching { api.messages(startDate, endDate) }

    suspend fun calls(
        startDate: String,
        endDate: String
    ): Result<CallStatsDto> = runCatching { api.calls(startDate, endDate) }
}

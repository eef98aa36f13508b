/*
 * Wraps each audit API call in runCatching, so any exception thrown by AuditApi comes back to the
 * caller as a failed Result rather than propagating.
 */
package com.melletia.app.admin

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuditRepository @Inject constructor(
    private val api: AuditApi
) {
    suspend fun log(request: AuditLogRequest): Result<Unit> = runCatching { api.log(request) }

    /**
     * Null arguments are passed through to the API unchanged.
     */
    suspend fun list(
        limit: Int? = null,
        offset: Int? = null,
        all: Boolean? = null
    ): Result<AuditListResponse> = runCatching { api.list(limit, offset, all) }

    suspend fun alerts(limit: Int? = null): Result<AuditAlertsResponse> =
        runCatching { api.alerts(limit) }

    suspend fun export(
        format: String? = null,
        all: Boolean? = null,
        limit: Int? = null
    ): Result<AuditExportResponse> = runCatching { api.export(format, all, limit) }
}

/*
 * Wraps each call on the injected AdminApi in runCatching, so an exception thrown by a call comes
 * back as a failed Result rather than propagating to the caller. Responses that wrap a list in a
 * holder object, such as users, flags, plans, logs and backups, are unwrapped to the inner field.
 * Write operations discard the response and report only success or failure as Result<Unit>. The
 * class keeps no state besides the api, and its methods need no particular call order.
 */
package com.melletia.app.admin

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AdminRepository @Inject constructor(
    private val api: AdminApi,
) {
    suspend fun stats(): Result<AdminStatsDto> = runCatching { api.stats() }
    // A blank query is sent as no filter.
    suspend fun users(query: String? = null): Result<List<AdminUserDto>> = runCatching {
        // The api result is unwrapped to its users field. For example, a query of "  " reaches the
        // api as null, while "ann" is passed through unchanged.
        api.users(query?.ifBlank { null }).users
    }
    suspend fun updateUserStatus(id: String, status: String): Result<Unit> = runCatching {
        // The trailing Unit makes Unit the block's value, so the method returns Result<Unit>
        // whatever the api call returns. The other write methods use the same pattern.
        api.updateUserStatus(id, UpdateUserStatusRequest(status)); Unit
    }
    suspend fun setUserTier(id: String, tier: String): Result<Unit> = runCatching {
        api.setUserTier(id, SetUserTierRequest(tier)); Unit
    }
    /**
     * Null quota, device or country values are passed into the request unchanged.
     */
    suspend fun updateUserQuotas(id: String, customStorageQuota: Long?, maxDevices: Int?, country: String?): Result<Unit> =
        runCatching { api.updateUserQuotas(id, UpdateUserQuotasRequest(customStorageQuota, maxDevices, country)); Unit }
    suspend fun featureFlags(): Result<List<FeatureFlagDto>> = runCatching { api.featureFlags().flags }
    suspend fun updateFlag(flag: FeatureFlagDto): Result<Unit> = runCatching {
        // Only the flag's key and enabled values are sent in the request.
        api.updateFeatureFlag(FeatureFlagToggleRequest(flag.key, flag.enabled)); Unit
    }
    suspend fun plans(): Result<List<PlanDto>> = runCatching { api.plans().plans }
    suspend fun createPlan(plan: PlanDto): Result<PlanDto> = runCatching { api.createPlan(plan) }
    suspend fun updatePlan(plan: PlanDto): Result<Unit> = runCatching {
        // The plan's id selects the plan to update, and the whole plan object is sent as the body.
        api.updatePlan(plan.id, plan); Unit
    }
    suspend fun deletePlan(id: String): Result<Unit> = runCatching { api.deletePlan(id); Unit }
    /**
     * The defaults request offset 0 with limit 50. Neither value is checked here, so a negative
     * value reaches the api unchanged.
     */
    suspend fun logs(offset: Int = 0, limit: Int = 50): Result<List<AuditLogDto>> = runCatching {
        api.logs(offset, limit).logs
    }

    suspend fun backups(): Result<List<BackupDto>> = runCatching { api.backups().backups }
    suspend fun createBackup(): Result<BackupDto> = runCatching { api.createBackup() }

    suspend fun restoreBackup(id: String): Result<Unit> = runCatching { api.restoreBackup(id); Unit }
    /**
     * Unlike restoreBackup, this method keeps the api response and returns it to the caller.
     */
    suspend fun verifyBackup(id: String): Result<BackupVerifyResponse> = runCatching { api.verifyBackup(id) }

    suspend fun roadmap(): Result<List<RoadmapItemDto>> = runCatching { api.roadmap().items }
    suspend fun createRoadmapItem(request: RoadmapItemRequest): Result<RoadmapItemDto> = runCatching {
        api.createRoadmapItem(request)
    }
    suspend fun updateRoadmapItem(id: String, request: RoadmapItemRequest): Result<RoadmapItemDto> = runCatching {
        api.updateRoadmapItem(id, request)
    }
    suspend fun deleteRoadmapItem(id: String): Result<Unit> = runCatching {
        api.deleteRoadmapItem(id); Unit
    }

    suspend fun feedback(): Result<List<FeedbackDto>> = runCatching { api.feedback().feedback }
    suspend fun setFeedbackResolved(id: String, resolved: Boolean): Result<Unit> = runCatching {
        api.updateFeedback(id, FeedbackUpdateRequest(resolved)); Unit
    }

    suspend fun adminBilling(): Result<AdminBillingDto> = runCatching { api.adminBilling() }
    suspend fun callQuotas(): Result<List<CallQuotaDto>> = runCatching { api.callQuotas().stats }

    /**
     * A null days value is passed to the api unchanged.
     */
    suspend fun metrics(days: Int? = null): Result<AdminMetricsDto> = runCatching { api.metrics(days) }
    suspend fun quotas(): Result<AdminQuotasDto> = runCatching { api.quotas() }
    suspend fun security(): Result<AdminSecurityDto> = runCatching { api.security() }
    /**
     * If the response's stats field is null, the result is a success holding null, not a failure.
     */
    suspend fun usageStats(): Result<AdminUsageStatsDto?> = runCatching { api.usageStats().stats }
    /**
     * The api returns the list directly, so there is no holder field to unwrap.
     */
    suspend fun tierDistribution(): Result<List<TierDistributionDto>> = runCatching { api.tierDistribution() }
    suspend fun backupConfig(): Result<BackupConfigDto> = runCatching { api.backupConfig() }

    suspend fun updateBackupConfig(config: BackupConfigDto): Result<Unit> = runCatching {
        api.updateBackupConfig(config); Unit
    }

    suspend fun passwordPolicy(): Result<PasswordPolicyDto> = runCatching { api.passwordPolicy() }
    suspend fun updatePasswordPolicy(policy: PasswordPolicyDto): Result<Unit> = runCatching {
        api.updatePasswordPolicy(policy); Unit
    }
    suspend fun twoFactorStats(): Result<TwoFactorStatsDto> = runCatching { api.twoFactorStats() }
    suspend fun countryStats(): Result<CountryStatsDto> = runCatching { api.countryStats() }
}

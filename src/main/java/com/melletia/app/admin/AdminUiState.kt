/*
 * Holds everything the admin screen shows at one moment: optional summary objects, one list per
 * section, audit-log paging state, loading flags for some sections, plus a shared loading flag and
 * error text.
 */
package com.melletia.app.admin

/**
 * Every field has a default, so AdminUiState() is the empty starting state. A data class gets
 * copy(), so one field can change while the others carry over.
 */
data class AdminUiState(
    val stats: AdminStatsDto? = null,
    val users: List<AdminUserDto> = emptyList(),
    val userQuery: String = "",
    val flags: List<FeatureFlagDto> = emptyList(),
    val plans: List<PlanDto> = emptyList(),
    val logs: List<AuditLogDto> = emptyList(),
    val logsOffset: Int = 0,
    val logsPageSize: Int = 50,
    val logsEnd: Boolean = false,
    val backups: List<BackupDto> = emptyList(),
    val backupsLoading: Boolean = false,
    val backupMessage: String? = null,
    val roadmap: List<RoadmapItemDto> = emptyList(),
    val roadmapLoading: Boolean = false,
    val feedback: List<FeedbackDto> = emptyList(),
    val feedbackLoading: Boolean = false,
    val billing: AdminBillingDto? = null,
    val callQuotas: List<CallQuotaDto> = emptyList(),
    val metrics: AdminMetricsDto? = null,
    val quotas: AdminQuotasDto? = null,
    val security: AdminSecurityDto? = null,
    val usageStats: AdminUsageStatsDto? = null,
    val tierDistribution: List<TierDistributionDto> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null
)

/*
 * Declares the admin HTTP endpoints as suspend Retrofit methods, each mapping a relative path
 * under admin/ onto a DTO response, a request body or both. Retrofit builds the implementation at
 * runtime from these annotations, and AdminHiltModule provides it as one app-wide instance. Reads
 * are GETs returning DTOs, and writes use PATCH, PUT, POST or DELETE keyed by a string path id.
 * Most writes return nothing.
 */
package com.melletia.app.admin

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface AdminApi {

    @GET("admin/stats")
    suspend fun stats(): AdminStatsDto

    @GET("admin/tier-distribution")
    suspend fun tierDistribution(): List<TierDistributionDto>

    @GET("admin/metrics")
    suspend fun metrics(@Query("days") days: Int? = null): AdminMetricsDto

    @GET("admin/security")
    suspend fun security(): AdminSecurityDto

    @GET("admin/2fa-stats")
    suspend fun twoFactorStats(): TwoFactorStatsDto

    @GET("admin/country-stats")
    suspend fun countryStats(): CountryStatsDto

    @GET("admin/usage-stats")
    suspend fun usageStats(): AdminUsageStatsResponse

    @GET("admin/billing")
    suspend fun adminBilling(): AdminBillingDto

    @GET("admin/quotas")
    suspend fun quotas(): AdminQuotasDto

    @GET("admin/users")
    suspend fun users(@Query("q") q: String? = null): AdminUsersResponse

    @GET("admin/call-quotas")
    suspend fun callQuotas(): CallQuotasResponse

    /**
     * With no declared return type the success body is ignored; as with every suspend method here,
     * a non-2xx status makes Retrofit throw HttpException.
     */
    @PATCH("admin/users/{id}/quotas")
    suspend fun updateUserQuotas(
        @Path("id") id: String,
        @Body body: UpdateUserQuotasRequest,
    )

    @PATCH("admin/users/{id}/status")
    suspend fun updateUserStatus(
        @Path("id") id: String,
        @Body body: UpdateUserStatusRequest,
    )

    @GET("admin/feedback")
    suspend fun feedback(): FeedbackResponse

    @PATCH("admin/feedback/{id}")
    suspend fun updateFeedback(
        @Path("id") id: String,
        @Body body: FeedbackUpdateRequest,
    )

    @GET("admin/plans")
    suspend fun plans(): PlansResponse

    @POST("admin/plans")
    suspend fun createPlan(@Body body: PlanDto): PlanDto

    /**
     * Unlike createPlan, this returns nothing, so the plan's state after an update is only seen by
     * calling plans() again.
     */
    @PUT("admin/plans/{id}")
    suspend fun updatePlan(
        @Path("id") id: String,
        @Body body: PlanDto,
    )

    @DELETE("admin/plans/{id}")
    suspend fun deletePlan(@Path("id") id: String)

    @GET("admin/roadmap")
    suspend fun roadmap(): RoadmapResponse

    @POST("admin/roadmap")
    suspend fun createRoadmapItem(@Body body: RoadmapItemRequest): RoadmapItemDto

    @PUT("admin/roadmap/{id}")
    suspend fun updateRoadmapItem(
        @Path("id") id: String,
        @Body body: RoadmapItemRequest,
    ): RoadmapItemDto

    @DELETE("admin/roadmap/{id}")
    suspend fun deleteRoadmapItem(@Path("id") id: String)

    @PATCH("admin/users/{id}/tier")
    suspend fun setUserTier(
        @Path("id") id: String,
        @Body body: SetUserTierRequest,
    )

    /**
     * Offset paging: the defaults request entries 0 through 49, and passing offset = 50 with the
     * same limit asks for the next 50.
     */
    @GET("admin/logs")
    suspend fun logs(
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 50,
    ): AuditLogsResponse

    @GET("admin/backup-config")
    suspend fun backupConfig(): BackupConfigDto

    @PUT("admin/backup-config")
    suspend fun updateBackupConfig(@Body body: BackupConfigDto)

    @GET("admin/feature-flags")
    suspend fun featureFlags(): FeatureFlagsResponse

    /**
     * The path carries no id, so which flag changes must come from the request body.
     */
    @PUT("admin/feature-flags")
    suspend fun updateFeatureFlag(@Body body: FeatureFlagToggleRequest)

    @GET("admin/password-policy")
    suspend fun passwordPolicy(): PasswordPolicyDto

    @PUT("admin/password-policy")
    suspend fun updatePasswordPolicy(@Body body: PasswordPolicyDto)

    @GET("admin/backups")
    suspend fun backups(): BackupsResponse

    /**
     * Sends no body and returns the newly created backup as a BackupDto.
     */
    @POST("admin/backups")
    suspend fun createBackup(): BackupDto

    @POST("admin/backups/{id}/restore")
    suspend fun restoreBackup(@Path("id") id: String)

    @POST("admin/backups/{id}/verify")
    suspend fun verifyBackup(@Path("id") id: String): BackupVerifyResponse
}

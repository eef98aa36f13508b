/*
 * Declares the Retrofit endpoints that turn paranoid mode on or off and read its current status
 * and stats.
 */
package com.melletia.app.paranoid

import retrofit2.http.GET
import retrofit2.http.POST

interface ParanoidApi {

    @POST("paranoid/enable")
    suspend fun enable()

    @POST("paranoid/disable")
    suspend fun disable()

    @GET("paranoid/status")
    suspend fun status(): ParanoidStatusDto

    @GET("paranoid/stats")
    suspend fun stats(): ParanoidStatsDto
}

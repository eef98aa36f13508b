/*
 * Registers Hilt providers that turn the injected Retrofit instance into implementations of the
 * admin, developer, analytics and audit API interfaces. Each is scoped to SingletonComponent, so
 * the app holds one instance of each, all sharing that Retrofit's base URL, client and converters.
 */
package com.melletia.app.admin

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object AdminHiltModule {

    @Provides
    @Singleton
    fun provideAdminApi(retrofit: Retrofit): AdminApi = retrofit.create(AdminApi::class.java)

    @Provides
    @Singleton
    fun provideDeveloperApi(retrofit: Retrofit): DeveloperApi = retrofit.create(DeveloperApi::class.java)

    @Provides
    @Singleton
    fun provideAnalyticsApi(retrofit: Retrofit): AnalyticsApi = retrofit.create(AnalyticsApi::class.java)

    @Provides
    @Singleton
    fun provideAuditApi(retrofit: Retrofit): AuditApi = retrofit.create(AuditApi::class.java)
}

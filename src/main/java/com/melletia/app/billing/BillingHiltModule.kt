/*
 * Registers BillingApi in Hilt's application-wide component, so every injection site shares one
 * Retrofit-generated implementation.
 */
package com.melletia.app.billing

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object BillingHiltModule {
    @Provides @Singleton
    fun provideBillingApi(retrofit: Retrofit): BillingApi = retrofit.create(BillingApi::class.java)
}

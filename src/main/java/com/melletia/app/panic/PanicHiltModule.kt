/*
 * Registers PanicApi in Hilt's singleton component so it can be injected.
 */
package com.melletia.app.panic

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object PanicHiltModule {

    /**
     * Builds the proxy from the Retrofit instance Hilt provides, and reuses that one instance for
     * the app's lifetime.
     */
    @Provides
    @Singleton
    fun providePanicApi(retrofit: Retrofit): PanicApi = retrofit.create(PanicApi::class.java)
}

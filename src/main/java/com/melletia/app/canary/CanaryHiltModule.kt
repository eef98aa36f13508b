package com.melletia.app.canary

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * Factory Hilt para expor a CanaryApi através do Retrofit injetado.
 */
@Module
@InstallIn(SingletonComponent::class)
object CanaryHiltModule {
    /**
     * One shared CanaryApi per component, built by Retrofit from the interface annotations.
     */
    @Provides
    @Singleton
    fun provideCanaryApi(retrofit: Retrofit): CanaryApi {
        return retrofit.create(CanaryApi::class.java)
    }
}

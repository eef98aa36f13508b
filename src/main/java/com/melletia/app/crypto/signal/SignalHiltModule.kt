/*
 * Builds SignalApi from the Retrofit instance that the application-wide Hilt graph supplies.
 */
package com.melletia.app.crypto.signal

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * Hilt module para a Signal REST API.
 */
@Module
@InstallIn(SingletonComponent::class)
object SignalHiltModule {
    /**
     * Singleton scope gives every injection site the same proxy.
     */
    @Provides
    @Singleton
    fun provideSignalApi(retrofit: Retrofit): SignalApi =
        retrofit.create(SignalApi::class.java)
}

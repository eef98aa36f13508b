/*
 * Registers call dependencies in Hilt's application-wide singleton component: an abstract binding
 * maps TickerProvider to DefaultTickerProvider, and a companion provider builds CallApi from the
 * shared Retrofit.
 */
package com.melletia.app.call

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
abstract class CallHiltModule {

    /**
     * Binds [DefaultTickerProvider] as the [TickerProvider] implementation.
     */
    @Binds
    @Singleton
    abstract fun bindTickerProvider(impl: DefaultTickerProvider): TickerProvider

    /**
     * Dagger needs provider methods in an abstract module to be static, which the companion
     * supplies.
     */
    companion object {

        /**
         * Provides one shared [CallApi] instance created from [Retrofit].
         */
        @Provides
        @Singleton
        fun provideCallApi(retrofit: Retrofit): CallApi =
            retrofit.create(CallApi::class.java)
    }
}

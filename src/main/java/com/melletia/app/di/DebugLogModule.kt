/*
 * Builds the one log collector and, in the same step, publishes it in LogCollector.instance so
 * that static logging calls reach this object.
 */
package com.melletia.app.di

import com.melletia.app.debug.LogCollector
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DebugLogModule {
    /** The one collector; DLog feeds it through LogCollector.instance. */
    @Provides
    @Singleton
    fun provideLogCollector(): LogCollector = LogCollector().also { LogCollector.instance = it }
}

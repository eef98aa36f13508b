/*
 * Hilt module that provides GroupMuteRepository as a singleton in the application-wide component,
 * passing the application context to its constructor.
 */
package com.melletia.app.group

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object GroupMuteRepositoryModule {

    @Provides
    @Singleton
    fun provideGroupMuteRepository(@ApplicationContext context: Context): GroupMuteRepository =
        GroupMuteRepository(context)
}

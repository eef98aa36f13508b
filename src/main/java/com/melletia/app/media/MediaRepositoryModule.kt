/*
 * Tells Hilt how to build MediaRepository from the application context, MediaApi and MediaCipher,
 * which the graph must also provide.
 */
package com.melletia.app.media

import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object MediaRepositoryModule {

    /**
     * This is scoped to the singleton component, so every injection point shares one repository
     * instance.
     */
    @Provides
    @Singleton
    fun provideMediaRepository(
        @ApplicationContext context: Context,
        mediaApi: MediaApi,
        mediaCipher: MediaCipher,
    ): MediaRepository = MediaRepository(context, mediaApi, mediaCipher)
}

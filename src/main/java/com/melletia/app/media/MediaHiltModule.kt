/*
 * Registers singleton media bindings with Hilt: MediaApi, generated from the app's shared Retrofit
 * instance, and a single MediaCipher built from the injected SecurePreferences.
 */
package com.melletia.app.media

import com.melletia.app.data.local.SecurePreferences

import dagger.Module
import dagger.Provides

import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object MediaHiltModule {

    @Provides
    @Singleton
    fun provideMediaApi(retrofit: Retrofit): MediaApi {
        return retrofit.create(MediaApi::class.java)
    }

    @Provides
    @Singleton
    fun provideMediaCipher(securePreferences: SecurePreferences): MediaCipher {
        return MediaCipher(securePreferences)
    }
}

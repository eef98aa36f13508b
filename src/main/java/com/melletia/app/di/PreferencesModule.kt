/*
 * Provides one UserPreferencesRepository per process. It is built from the application context and
 * from the UserPreferencesApi that NetworkModule creates on the shared Retrofit, so its calls go
 * through the same authenticated client.
 */
package com.melletia.app.di

import android.content.Context
import com.melletia.app.data.preferences.UserPreferencesRepository
import com.melletia.app.data.remote.api.UserPreferencesApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PreferencesModule {
    @Provides
    @Singleton
    fun provideUserPreferencesRepository(@ApplicationContext context: Context, api: UserPreferencesApi): UserPreferencesRepository =
        UserPreferencesRepository(context, api)
}

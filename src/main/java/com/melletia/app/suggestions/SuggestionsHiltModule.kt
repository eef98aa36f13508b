/*
 * Hilt module that builds a single app-wide SuggestionsApi from the injected Retrofit instance, so
 * every injection point receives the same client.
 */
package com.melletia.app.suggestions

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object SuggestionsHiltModule {
    @Provides
    @Singleton
    fun provideSuggestionsApi(retrofit: Retrofit): SuggestionsApi =
        retrofit.create(SuggestionsApi::class.java)
}

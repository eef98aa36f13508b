/*
 * Hilt module that gives the singleton component one LocationApi, built from the injected Retrofit
 * instance and so using its base URL and converters.
 */
package com.melletia.app.location

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object LocationHiltModule {
    @Provides @Singleton
    fun provideLocationApi(retrofit: Retrofit): LocationApi = retrofit.create(LocationApi::class.java)
}

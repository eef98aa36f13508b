/*
 * Supplies a single app-wide ParanoidApi, created by Retrofit from the shared Retrofit instance,
 * to every injection point.
 */
package com.melletia.app.paranoid

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object ParanoidHiltModule {

    @Provides
    @Singleton
    fun provideParanoidApi(retrofit: Retrofit): ParanoidApi =
        retrofit.create(ParanoidApi::class.java)
}

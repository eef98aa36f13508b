/*
 * Supplies GroupApi to Hilt's singleton graph by building it from the injected Retrofit instance.
 */
package com.melletia.app.group

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object GroupApiModule {
    /**
     * Created once and then shared.
     */
    @Provides @Singleton
    fun provideGroupApi(retrofit: Retrofit): GroupApi = retrofit.create(GroupApi::class.java)
}

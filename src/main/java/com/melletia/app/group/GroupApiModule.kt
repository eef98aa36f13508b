package com.melletia.app.group

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
object GroupApiModule {
    /**
     * Singleton scope, so one Retrofit-created GroupApi is shared across injections.
     */
    @Provides @Singleton
    fun provideGroupApi(retrofit: Retrofit): GroupApi = retrofit.create(GroupApi::class.java)
}

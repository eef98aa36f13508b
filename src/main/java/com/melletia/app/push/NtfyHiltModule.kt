package com.melletia.app.push

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object NtfyHiltModule {

    /**
     * The app's client (its TLS, cookies and interceptors) with no read timeout, because the
     * topic stream stays open between messages.
     */
    @Provides
    @Singleton
    @NtfyHttpClient
    fun provideNtfyOkHttpClient(okHttpClient: OkHttpClient): OkHttpClient =
        okHttpClient.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build()

    @Provides
    @Singleton
    fun provideNtfyRepository(@NtfyHttpClient okHttpClient: OkHttpClient, gson: Gson): NtfyRepository =
        NtfyRepository(okHttpClient, gson)
}

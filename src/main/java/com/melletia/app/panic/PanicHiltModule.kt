package com.melletia.app.panic

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
object PanicHiltModule {

    @Provides
    @Singleton
    fun providePanicApi(retrofit: Retrofit): PanicApi = retrofit.create(PanicApi::class.java)
}

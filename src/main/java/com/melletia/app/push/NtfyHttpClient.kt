package com.melletia.app.push

import javax.inject.Qualifier

/** Marks the OkHttpClient that holds the ntfy stream open, apart from the app's main client. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class NtfyHttpClient

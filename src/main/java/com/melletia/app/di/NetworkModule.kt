/*
 * Builds the HTTP stack as process-wide singletons: a cookie jar, an OkHttpClient that uses it, a
 * Gson instance, and one Retrofit on the base URL that creates the three API interfaces. A request
 * passes through the auth interceptor first, then the conference-join interceptor, then the
 * network. The token is read from SecurePreferences on every request, so a token stored or cleared
 * later takes effect without rebuilding the client. A 401 on a request that carried a token is
 * reported to SessionExpiredBus, while the response still goes back to the caller unchanged.
 */
package com.melletia.app.di

import android.content.Context
import com.google.gson.Gson
import com.melletia.app.BuildConfig
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.data.remote.SessionExpiredBus
import com.melletia.app.data.remote.api.AuthApi
import com.melletia.app.data.remote.api.MelletiaApi
import com.melletia.app.data.remote.api.UserPreferencesApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /**
     * One SecurePreferences per process; the auth interceptor reads the token from this same
     * instance.
     */
    @Provides
    @Singleton
    fun provideSecurePreferences(@ApplicationContext context: Context): SecurePreferences = SecurePreferences(context)

    /** Keeps the server's cookies (the CSRF cookie among them) for the life of the process. */
    @Provides
    @Singleton
    fun provideCookieJar(): CookieJar = object : CookieJar {
        // Cookies live only in this list and are lost when the process ends. The @Synchronized
        // methods guard it, because OkHttp can call the jar from several threads at once.
        private val cookies = mutableListOf<Cookie>()

        @Synchronized
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            for (cookie in cookies) {
                // A cookie replaces any stored cookie with the same name, domain and path. For
                // example, a second cookie named session for the same domain and / overwrites the
                // first instead of sitting next to it.
                this.cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
                this.cookies += cookie
            }
        }

        @Synchronized
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val now = System.currentTimeMillis()
            // Expired cookies are pruned when cookies are read, not when they are saved. expiresAt
            // is in epoch milliseconds, the same scale as currentTimeMillis.
            cookies.removeAll { it.expiresAt < now }
            // Only cookies whose domain, path and secure flag fit the URL go out with the request.
            return cookies.filter { it.matches(url) }
        }
    }

    /**
     * Requests to the API host carry `Authorization: Bearer <jwt>` while a token is stored. A 401
     * to such a request means the server no longer accepts the session and goes to
     * [SessionExpiredBus]; a 401 without a token (a wrong password at login) does not. A
     * conference join has no read timeout: a waiting room holds its answer until the host acts.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        securePreferences: SecurePreferences,
        cookieJar: CookieJar,
        sessionExpiredBus: SessionExpiredBus,
    ): OkHttpClient {
        // Host of the base URL. The token is attached only to requests for this host, so requests
        // to any other host carry no Authorization header.
        val apiHost = BuildConfig.BASE_URL.toHttpUrl().host
        // Must match the whole encoded path. /api/conferences/42/join matches;
        // /conferences/42/join/extra does not, and [^/]+ stops the id from spanning segments.
        val conferenceJoin = Regex(".*/conferences/[^/]+/join")
        return OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .addInterceptor { chain ->
                val token = securePreferences.jwtToken?.takeIf { chain.request().url.host == apiHost }
                val request = if (token == null) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                val response = chain.proceed(request)
                // Only a 401 on a request that carried a token reports expiry. A 401 at login with
                // no token stored passes straight through.
                if (response.code == 401 && token != null) sessionExpiredBus.notifyExpired()
                response
            }
            .addInterceptor { chain ->
                if (chain.request().url.encodedPath.matches(conferenceJoin)) chain.withReadTimeout(0, TimeUnit.MILLISECONDS).proceed(chain.request())
                else chain.proceed(chain.request())
            }
            .build()
    }

    /**
     * One Gson with default settings, shared with the Retrofit converter.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /**
     * The three API interfaces below share this Retrofit, and with it the same client,
     * interceptors and cookie jar.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * Retrofit builds the interface implementation; the singleton scope means it is built once.
     */
    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun provideMelletiaApi(retrofit: Retrofit): MelletiaApi = retrofit.create(MelletiaApi::class.java)

    @Provides
    @Singleton
    fun provideUserPreferencesApi(retrofit: Retrofit): UserPreferencesApi = retrofit.create(UserPreferencesApi::class.java)
}

/*
 * Builds the app's data layer by hand, for tests that run outside the Hilt component, from the
 * same provider functions NetworkModule and the Hilt modules expose. One securePreferences, one
 * sessionExpiredBus and one Retrofit built over them are created first and handed to every API and
 * repository below. The database lives only in memory, so each graph starts empty.
 * melletiaRepository and the Signal session manager it owns are built only when first read.
 */
package com.melletia.app.testing

import android.content.Context
import androidx.room.Room
import com.melletia.app.crypto.signal.GroupAesGcmHelper
import com.melletia.app.crypto.signal.GroupSignalHelper
import com.melletia.app.crypto.signal.SignalHiltModule
import com.melletia.app.crypto.signal.SignalKeyStore
import com.melletia.app.crypto.signal.SignalSessionManager
import com.melletia.app.crypto.signal.SignalTrustEventBus
import com.melletia.app.data.remote.SessionExpiredBus
import com.melletia.app.data.repository.AuthRepository
import com.melletia.app.data.repository.MelletiaRepository
import com.melletia.app.db.MelletiaDatabase
import com.melletia.app.di.NetworkModule
import com.melletia.app.group.GroupApi
import com.melletia.app.media.MediaHiltModule
import com.melletia.app.media.MediaRepository

/**
 * The data layer wired the way the Hilt component wires it (NetworkModule's client, Retrofit and
 * APIs, the repositories), talking to the stand-in server; the database is in memory.
 */
class DataGraph(context: Context) {
    val securePreferences = NetworkModule.provideSecurePreferences(context)
    val sessionExpiredBus = SessionExpiredBus()
    val gson = NetworkModule.provideGson()
    /**
     * The OkHttp client gets this graph's securePreferences and sessionExpiredBus, so every API
     * created from this Retrofit shares them.
     */
    val retrofit = NetworkModule.provideRetrofit(
        NetworkModule.provideOkHttpClient(securePreferences, NetworkModule.provideCookieJar(), sessionExpiredBus),
        gson,
    )
    val authApi = NetworkModule.provideAuthApi(retrofit)
    val userPreferencesApi = NetworkModule.provideUserPreferencesApi(retrofit)

    /**
     * allowMainThreadQueries stops Room from rejecting DAO calls made on the test's main thread.
     */
    val db: MelletiaDatabase = Room.inMemoryDatabaseBuilder(context, MelletiaDatabase::class.java)
        .allowMainThreadQueries()
        .build()
    /**
     * The key store gets its own SignalTrustEventBus, which nothing else in the graph holds.
     */
    val keyStore = SignalKeyStore(context, SignalTrustEventBus())
    val authRepository = AuthRepository(authApi, securePreferences, db, keyStore)

    /**
     * Lazy, so tests that use only authRepository never build the Signal session manager, the
     * group helpers or the media repository.
     */
    val melletiaRepository: MelletiaRepository by lazy {
        val signal = SignalSessionManager(
            keyStore, SignalHiltModule.provideSignalApi(retrofit), gson,
            GroupSignalHelper(keyStore, securePreferences), GroupAesGcmHelper(), retrofit.create(GroupApi::class.java),
        )
        MelletiaRepository(
            NetworkModule.provideMelletiaApi(retrofit), securePreferences,
            db.conversationDao(), db.decryptedMessageCacheDao(), db.contactDao(), signal, db.messageDao(),
            MediaRepository(context, MediaHiltModule.provideMediaApi(retrofit), MediaHiltModule.provideMediaCipher(securePreferences)),
        )
    }
}

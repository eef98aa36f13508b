/*
 * Registers the conference network API and socket event bus as app-wide singletons in Hilt,
 * building the API from the shared Retrofit instance.
 */
package com.melletia.app.conference

import com.melletia.app.socket.MelletiaSocket
import com.melletia.app.socket.SocketEventBus
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object ConferenceApiModule {
    @Provides @Singleton
    fun provideConferenceApi(retrofit: Retrofit): ConferenceApi = retrofit.create(ConferenceApi::class.java)

    /**
     * Injection sites must ask for ConferenceSocketEventBusStub, and the binding supplies a
     * ConferenceSocketEventBusImpl built from the shared socket dependencies.
     */
    @Provides @Singleton
    fun provideConferenceSocketEventBus(
        socketEventBus: SocketEventBus,
        melletiaSocket: MelletiaSocket,
    ): ConferenceSocketEventBusStub =
        ConferenceSocketEventBusImpl(socketEventBus, melletiaSocket)
}

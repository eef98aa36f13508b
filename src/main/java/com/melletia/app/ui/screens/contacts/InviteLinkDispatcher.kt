package com.melletia.app.ui.screens.contacts

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Barramento compartilhado de tokens de convite: quem lê o link posta o token e quem precisa
 * dele o coleta de [tokens].
 */
@Singleton
class InviteLinkDispatcher @Inject constructor() {
    /**
     * Holds five tokens in total (one replayed plus four extra). Replay also hands an already
     * handled token to every new subscriber.
     */
    private val _tokens = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Replay 1: se o token for posto antes do coletor ativar, o último token ainda assim é
     * entregue ao coletor assim que ele se inscreve.
     */
    val tokens: SharedFlow<String> = _tokens.asSharedFlow()

    fun postToken(token: String) {
        // With DROP_OLDEST tryEmit never fails or suspends. Unread tokens beyond the buffer drop
        // the oldest.
        _tokens.tryEmit(token)
    }
}

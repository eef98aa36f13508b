/*
 * Sets the peer id once, from the first message list containing another sender.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.db.entity.MessageEntity

import kotlinx.coroutines.flow.FlowCollector

    // Descobre o outro participante pela primeira mensagem que não é minha
    internal class PeerUserCollector(private val viewModel: ChatViewModel) : FlowCollector<List<MessageEntity>> {
        override suspend fun emit(rows: List<MessageEntity>) {
            // After a peer is found, later emissions change nothing.
            if (viewModel._peerUserId.value != null) return
            val mine = viewModel.meId
            // Empty lists or only my own messages leave it null.
            rows.firstOrNull { it.senderId != mine }?.senderId
                ?.let { viewModel._peerUserId.value = it }
        }
    }

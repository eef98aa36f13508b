package com.melletia.app.ui.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Apaga a(s) mensagem(ns) selecionada(s). `forEveryone = true` pede ao servidor
 *  pra retirá-la(s) em todos os dispositivos.
 *  Então remove do banco local. */
internal suspend fun ChatViewModel.deleteMessages(ids: Set<String>, forEveryone: Boolean) {
        // The local row is removed only after the server delete succeeds, so a failed message
        // stays. Later failures overwrite earlier errors.
        ids.forEach { messageId ->
            repository.deleteMessage(messageId, forEveryone)
                .onSuccess { withContext(Dispatchers.IO) { messageDao.deleteById(messageId) } }
                .onFailure { _sendError.value = it.message ?: "Falha ao apagar" }
        }
        // The selection is cleared even when some deletes failed.
        clearSelection()
    }

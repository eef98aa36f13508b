package com.melletia.app.ui.viewmodel

/** Encaminha a(s) mensagem(ns) selecionada(s) às conversas alvo e limpa a
    seleção. Cada falha vira mensagem de erro. */
internal suspend fun ChatViewModel.confirmForwardSelection(ids: Set<String>, targetConversationIds: List<String>) {
    // Each id is forwarded on its own, so one failure doesn't stop the rest. Only the last error
    // stays in _sendError.
    ids.forEach { messageId ->
        repository.forwardMessage(messageId, targetConversationIds)
            .onFailure { _sendError.value = it.message ?: "Falha ao encaminhar" }
    }
    // The target and the selection are cleared even when some forwards failed.
    _forwardTarget.value = null
    clearSelection()
}

/*
 * Pins or unpins a message by writing the flag to the local DAO first, then calling the
 * repository, and undoing that local write if the call fails.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.domain.model.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatViewModel.runTogglePin(message: Message, newValue: Boolean) {
    // Optimistic local update.
    withContext(Dispatchers.IO) {
        messageDao.setPinned(message.id, newValue)
    }
    val result = if (newValue) {
        repository.pinMessage(message.id)
    } else {
        repository.unpinMessage(message.id)
    }
    result.onSuccess { loadPinned() }
    result.onFailure {
        // Roll back optimistic update.
        withContext(Dispatchers.IO) {
            // Restores the inverse of newValue rather than a saved earlier value.
            messageDao.setPinned(message.id, !newValue)
        }
        // A throwable's message can be null, so fixed fallback text is shown.
        _sendError.value = it.message ?: "Falha ao fixar"
    }
}

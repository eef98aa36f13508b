package com.melletia.app.ui.viewmodel

import com.melletia.app.domain.model.Message
import java.time.Instant

internal suspend fun ChatViewModel.applyMessageEdit(edited: Message) {
        // The local row is matched by edited.id; displayContent and editedAt (now when the server
        // sent none) are passed.
        messageDao.applyEdit(edited.id, edited.displayContent, edited.editedAt ?: Instant.now().toString())
    }

package com.melletia.app.ui.viewmodel

import com.melletia.app.domain.model.Message

internal suspend fun ChatViewModel.applyMessageEdit(edited: Message) {
        // The local row is matched by edited.id; displayContent and editedAt are passed.
        messageDao.applyEdit(edited.id, edited.displayContent, edited.editedAt)
    }

package com.melletia.app.ui.viewmodel

import com.melletia.app.db.entity.DraftEntity

/** Carrega o rascunho salvo desta conversa, se existir. */
internal suspend fun ChatViewModel.loadSavedDraft(): DraftEntity? =
        draftDao.getByConversation(conversationId)

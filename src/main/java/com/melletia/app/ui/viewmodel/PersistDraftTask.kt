/*
 * Immediately saves the draft with the current time, or deletes it when the text is blank, on the
 * caller's dispatcher.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.db.entity.DraftEntity

class PersistDraftTask(
    private val text: String,
    private val model: ChatViewModel
) {
    suspend fun persist() {
        if (text.isBlank()) {
            model.draftDao.delete(model.conversationId)
        } else {
            model.draftDao.upsert(DraftEntity(model.conversationId, text, System.currentTimeMillis()))
        }
    }
}

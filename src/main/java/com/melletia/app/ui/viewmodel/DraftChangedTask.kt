/*
 * Saves or clears a conversation's draft after a two-second wait, doing the database work on the
 * IO dispatcher.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.db.entity.DraftEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DraftChangedTask(
    private val text: String,
    private val model: ChatViewModel
) {
    suspend fun persist() {
        // Debounce typing before the draft is written
        delay(2000)
        withContext(Dispatchers.IO) {
            // Whitespace-only text counts as blank, so it deletes the stored draft instead of
            // saving it.
            if (text.isBlank()) {
                model.draftDao.delete(model.conversationId)
            } else {
                model.draftDao.upsert(DraftEntity(model.conversationId, text, System.currentTimeMillis()))
            }
        }
    }
}

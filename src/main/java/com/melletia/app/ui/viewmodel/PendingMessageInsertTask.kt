/*
 * Inserts one pending message through the view model's pending-message DAO when run is called.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.db.entity.PendingMessageEntity

class PendingMessageInsertTask(
    private val model: ChatViewModel,
    private val pending: PendingMessageEntity
) {
    suspend fun run() {
        model.pendingMessageDao.insert(pending)
    }
}

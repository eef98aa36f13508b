/*
 * Deletes one message row from the local database, matched by id.
 */
package com.melletia.app.ui.viewmodel

internal suspend fun ChatViewModel.deleteMessageRecord(messageId: String) {
        messageDao.deleteById(messageId)
    }

/*
 * Has the message DAO increment the viewed field for one message.
 */
package com.melletia.app.ui.viewmodel

internal suspend fun ChatViewModel.markMessageViewedRecord(messageId: String) {
        messageDao.incrementViewed(messageId)
    }

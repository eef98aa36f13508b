package com.melletia.app.ui.viewmodel

/** Apaga uma mensagem do banco local. */
public suspend fun ChatViewModel.deleteMessageRecordById(id: String) {
        // Public twin of deleteMessageRecord; it touches only the local messageDao.
        messageDao.deleteById(id)
    }

/*
 * Models the phonebook sync as idle, in progress, finished with a result, or failed with a
 * message.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.contacts.PhonebookSyncResult

/** Estado del sync de la agenda. */
sealed class DiscoverySyncState {
    object Idle : DiscoverySyncState()
    object Syncing : DiscoverySyncState()

    data class Success(val result: PhonebookSyncResult) : DiscoverySyncState()

    data class Error(val message: String) : DiscoverySyncState()
}

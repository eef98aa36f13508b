/*
 * States for a contact action: idle, running a named operation on one contact, done with a
 * message, or failed.
 */
package com.melletia.app.ui.viewmodel

sealed class ContactActionState {

    data object Idle : ContactActionState()

    data class Working(val contactId: String, val op: String) : ContactActionState()

    data class Done(val message: String) : ContactActionState()

    data class Error(val message: String) : ContactActionState()
}

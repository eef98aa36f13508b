/*
 * Immutable holder for one required contact identifier string, contactId.
 */
package com.melletia.app.data.remote.dto

data class AddContactRequest(val contactId: String)

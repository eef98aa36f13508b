/*
 * Pairs a contact's display name with its phone number, either raw or normalized.
 */
package com.melletia.app.contacts

data class PhonebookEntry(
    val name: String,
    val phoneNumber: String,
)

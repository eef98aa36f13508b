/*
 * Wraps the list of contacts returned in one response body.
 */
package com.melletia.app.data.remote.dto

data class ContactsResponse(val contacts: List<ContactDto>)

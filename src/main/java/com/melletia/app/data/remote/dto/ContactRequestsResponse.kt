/*
 * Wraps the list of contact requests under the JSON key requests.
 */
package com.melletia.app.data.remote.dto

data class ContactRequestsResponse(
    val requests: List<ContactRequestDto>
)

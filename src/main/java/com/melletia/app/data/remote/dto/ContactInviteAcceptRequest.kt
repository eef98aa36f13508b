/*
 * Wraps one invite token string as the single token field of a body.
 */
package com.melletia.app.data.remote.dto

data class ContactInviteAcceptRequest(val token: String)

/*
 * Carries the nickname under the JSON key nickname, and null is allowed.
 */
package com.melletia.app.data.remote.dto

data class ContactNicknameRequest(
    val nickname: String?
)

/*
 * Body for joining a conference; password stays null when none is given.
 */
package com.melletia.app.conference

data class JoinConferenceRequest(
    val password: String? = null,
)

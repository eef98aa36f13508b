/*
 * Body carrying the requested locked state of a conference.
 */
package com.melletia.app.conference

data class LockRequest(
    val locked: Boolean,
)

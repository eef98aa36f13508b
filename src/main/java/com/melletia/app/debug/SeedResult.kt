/*
 * Outcome of one seed run: contact label and conversation id, or error text.
 */
package com.melletia.app.debug

sealed class SeedResult {
    data class Success(val contactLabel: String, val conversationId: String) : SeedResult()
    data class Failure(val message: String) : SeedResult()
}

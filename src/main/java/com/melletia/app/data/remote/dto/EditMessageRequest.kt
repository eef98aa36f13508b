/*
 * Wraps the new text of a message as one content field.
 */
package com.melletia.app.data.remote.dto

data class EditMessageRequest(val content: String)

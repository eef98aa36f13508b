/*
 * Wraps the single message object returned under a message key.
 */
package com.melletia.app.data.remote.dto

data class EditMessageResponse(val message: MessageDto)

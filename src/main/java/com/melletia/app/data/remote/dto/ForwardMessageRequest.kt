/*
 * Names one message and the conversation ids to forward it to.
 */
package com.melletia.app.data.remote.dto

data class ForwardMessageRequest(val messageId: String, val conversationIds: List<String>)

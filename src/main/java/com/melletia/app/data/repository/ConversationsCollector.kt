/*
 * Maps each emitted entity list to domain conversations and passes the result downstream.
 */
package com.melletia.app.data.repository

import com.melletia.app.db.entity.ConversationEntity
import com.melletia.app.domain.model.Conversation

class ConversationsCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<List<Conversation>>,
    private val repository: MelletiaRepository,
) : kotlinx.coroutines.flow.FlowCollector<List<ConversationEntity>> {
    override suspend fun emit(value: List<ConversationEntity>) {
        collector.emit(value.map { repository.run { it.toDomain() } })
    }
}

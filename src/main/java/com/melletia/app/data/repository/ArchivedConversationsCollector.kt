/*
 * Adapts a collector of domain conversations so it can collect lists of conversation entities,
 * converting each list before passing it on.
 */
package com.melletia.app.data.repository

import com.melletia.app.db.entity.ConversationEntity
import com.melletia.app.domain.model.Conversation

/**
 * Maps each emitted list of archived conversation entities to domain objects.
 */
class ArchivedConversationsCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<List<Conversation>>,
    private val repository: MelletiaRepository,
) : kotlinx.coroutines.flow.FlowCollector<List<ConversationEntity>> {
    override suspend fun emit(value: List<ConversationEntity>) {
        // Each entity is converted with the repository as receiver, keeping order and size, so an
        // empty list is forwarded as an empty list.
        collector.emit(value.map { repository.run { it.toDomain() } })
    }
}

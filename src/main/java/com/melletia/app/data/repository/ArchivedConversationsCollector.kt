package com.melletia.app.data.repository

import com.melletia.app.db.entity.ConversationEntity
import com.melletia.app.domain.model.Conversation

/**
 * Maps each emitted list of archived conversation entities to domain objects.
 */
@Suppress("UNCHECKED_CAST")
class ArchivedConversationsCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<List<Conversation>>,
    private val repository: MelletiaRepository,
) : kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Only the List type is checked at runtime; a wrong element type fails inside map instead.
        val entities = value as List<ConversationEntity>
        // Order is kept, and an empty list is passed on as empty.
        collector.emit(entities.map { repository.run { it.toDomain() } })
    }
}

/*
 * Exposes a flow of conversation entity lists as a flow of domain conversations, converting each
 * list through ConversationsCollector.
 */
package com.melletia.app.data.repository

import com.melletia.app.db.entity.ConversationEntity
import com.melletia.app.domain.model.Conversation
import kotlinx.coroutines.flow.Flow

class ConversationsFlow(
    private val flow: Flow<List<ConversationEntity>>,
    private val repository: MelletiaRepository,
) : Flow<List<Conversation>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<Conversation>>) {
        // Each collect call re-collects the wrapped flow with a new collector.
        flow.collect(ConversationsCollector(collector, repository))
    }
}

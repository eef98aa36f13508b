/*
 * Seeds a two-account test scenario through the repository: it searches users, takes the first
 * match, adds that user as a contact, opens a conversation with them and sends two messages. Each
 * repository call returns a Result. An error at search, contact or conversation stops the run with
 * a SeedResult.Failure holding a Portuguese message, except a contact error whose text contains
 * "409", which is let through. The order matters because the contact and conversation steps need
 * the candidate id, and the messages need the conversation id.
 */
package com.melletia.app.debug

import com.melletia.app.data.repository.MelletiaRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Creates a debug dataset for two-account tests:
 * search one user, add as contact, create conversation, send two messages.
 */
@Singleton
class SeedDataHelper @Inject constructor(
    private val repository: MelletiaRepository
) {
    suspend fun seed(): SeedResult {
        val searchResult = repository.searchUsers(SEARCH_QUERY)
        searchResult.exceptionOrNull()?.let { error ->
            return SeedResult.Failure("Pesquisa falhou: ${error.message}")
        }

        // An empty search list ends the run with a Failure asking the user to register another
        // account.
        val candidate = searchResult.getOrThrow().firstOrNull()
            ?: return SeedResult.Failure("Nenhum utilizador encontrado para \"$SEARCH_QUERY\". Regista outra conta primeiro.")

        val contactResult = repository.addContact(candidate.id)
        contactResult.exceptionOrNull()?.let { error ->
            val msg = error.message ?: ""
            // A 409 means the contact already exists, which is fine here.
            val alreadyExists = msg.contains("409")
            if (!alreadyExists) {
                return SeedResult.Failure("Adicionar contacto falhou: $msg")
            }
        }

        val conversationResult = repository.createConversation(candidate.id)
        conversationResult.exceptionOrNull()?.let { error ->
            return SeedResult.Failure("Criar conversa falhou: ${error.message}")
        }

        val conversationId = conversationResult.getOrThrow()
        repository.sendMessage(conversationId, "Olá! (seed de debug)")
        repository.sendMessage(conversationId, "Segunda mensagem de teste.")

        // Falls back to the username when displayName is null or blank.
        val contactLabel = candidate.displayName?.takeIf { it.isNotBlank() } ?: candidate.username
        return SeedResult.Success(contactLabel = contactLabel, conversationId = conversationId)
    }

    private companion object {
        const val SEARCH_QUERY = "a"
    }
}

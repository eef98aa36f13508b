package com.melletia.app.socket

import android.util.Log
import com.melletia.app.crypto.signal.DecryptedMessageCache
import com.melletia.app.crypto.signal.SignalSessionManager
import com.melletia.app.data.repository.MelletiaRepository
import com.melletia.app.db.dao.ConversationDao
import com.melletia.app.db.dao.DecryptedMessageCacheDao
import com.melletia.app.db.dao.MessageDao
import com.melletia.app.db.entity.DecryptedMessageCacheEntity
import com.melletia.app.db.entity.MessageEntity
import com.google.gson.Gson
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Bridge que escuta o [SocketEventBus] e atualiza o DB Room em background
 * para que as listas reactivas (Flow<List<MessageEntity>> do Room) refresquem
 * automaticamente a UI sem o utilizador ter de entrar no chat.
 *
 * NOTA: as mensagens podem chegar cifradas E2E com Signal Protocol (formato JSON
 * com `"type"` + `"body"`). Antes de gravar a preview no DB Room tentamos
 * decifrá-las via `SignalSessionManager.decrypt(senderId, ciphertext)` para
 * o utilizador ver algo legível. O resultado é guardado em duas cache layers:
 *   1) `DecryptedMessageCache` (in-memory)
 *   2) `DecryptedMessageCacheDao` (Room) — hit após cold-start.
 */
@Singleton
class SocketDbBridge @Inject constructor(
    private val bus: SocketEventBus,
    private val messageDao: MessageDao,
    private val conversationDao: ConversationDao,
    private val decryptedCacheDao: DecryptedMessageCacheDao,
    private val signalSessionManager: SignalSessionManager,
    private val gson: Gson,
    private val repository: MelletiaRepository,
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and IO keeps Room writes and
     * decrypts off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile private var job: Job? = null

    fun start() {
        // Repeat calls return while a job exists, so the bus is collected only once.
        if (job != null) return
        job = scope.launch {
            bus.events.collect { event ->
                try {
                    handle(event)
                } catch (t: Throwable) {
                    Log.w(TAG, "falha a persistir evento $event: ${t.message}", t)
                }
            }
        }
    }

    private suspend fun handle(event: MelletiaSocketEvent) {
        when (event) {
            is MelletiaSocketEvent.MessageReceived -> {
                // Epoch millis become an ISO-8601 UTC string, e.g. 0 gives "1970-01-01T00:00:00Z".
                val ts = Instant.ofEpochMilli(event.timestamp).toString()
                // Se o content parece JSON cifrado Signal, decifra para mostrar
                // preview legível na lista de chats. Fallback discreto: "🔒 Mensagem
                // cifrada".
                val content = resolveDisplayContent(event.messageId, event.content ?: "", event.senderId, event.conversationId)
                val entity = MessageEntity(
                    id = event.messageId,
                    conversationId = event.conversationId,
                    senderId = event.senderId,
                    content = content,
                    createdAt = ts,
                    messageType = event.messageType,
                    null,
                    null,
                    false,
                    null,
                    false,
                    null,
                    null,
                    event.mediaUrl,
                    event.mediaType,
                    event.mediaSize,
                    null,
                    null,
                    viewLimit = event.viewLimit,
                )
                // A conversation this device does not hold yet (one a peer started) is fetched from
                // the server, leaving the rows held as they are, and counted from 0, so each
                // MessageReceived adds exactly one unread. The preview is the resolved text, not the
                // raw ciphertext.
                if (conversationDao.findById(event.conversationId) == null) {
                    repository.getConversations()
                    conversationDao.clearUnread(event.conversationId)
                }
                conversationDao.bumpLastMessage(
                    conversationId = event.conversationId,
                    preview = content,
                    timestamp = ts,
                    unreadDelta = 1,
                )
                // Stored after the count, so an open chat that clears the unread once it sees the
                // message clears this one too.
                messageDao.upsert(entity)
            }
            is MelletiaSocketEvent.MessageDeleted -> {
                messageDao.deleteById(event.messageId)
                // The cached plaintext is dropped with the row, so the deleted text cannot be
                // served from the Room cache.
                decryptedCacheDao.delete(event.messageId)
            }
            is MelletiaSocketEvent.MessageEdited -> {
                val ts = Instant.ofEpochMilli(event.editedAt).toString()
                // An edit is sealed as a send is: the old plaintext goes, and the new text is
                // decrypted from the sender of the message it edits.
                decryptedCacheDao.delete(event.messageId)
                DecryptedMessageCache.remove(event.messageId)
                val content = resolveDisplayContent(event.messageId, event.content, messageDao.findById(event.messageId)?.senderId, event.conversationId)
                messageDao.applyEdit(event.messageId, content, ts)
            }
            is MelletiaSocketEvent.MessagePinned -> {
                messageDao.setPinned(event.messageId, true)
            }
            is MelletiaSocketEvent.MessageUnpinned -> {
                messageDao.setPinned(event.messageId, false)
            }
            is MelletiaSocketEvent.MessageRead -> {
                val row = messageDao.findById(event.messageId) ?: return
                messageDao.upsert(row.copy(readAt = Instant.ofEpochMilli(event.readAt).toString()))
            }
            is MelletiaSocketEvent.MessageReaction -> {
                // Reactions are stored as a Gson JSON string, not as columns.
                messageDao.setReactions(event.messageId, gson.toJson(event.reactions))
            }
            else -> { /* outros eventos não mexem no DB de mensagens */ }
        }
    }

    /**
     * Decodifica conteúdo para preview. Se o [rawContent] parecer JSON cifrado
     * Signal (começa por `{` e contém `"type"` + `"body"` ou `"iv"` + `"ciphertext"`),
     * resolve via BD Room (`DecryptedMessageCacheDao`) OU via cache in-memory
     * (`DecryptedMessageCache`) OU decifra via `SignalSessionManager`.
     *
     * O resultado do decrypt é persistido em ambas as cache layers, para
     * que chamadas futuras (cold-start) não precisem de decifrar de novo.
     *
     * Fallback final: "🔒 Mensagem cifrada" — exibe algo legível em vez
     * de JSON cru.
     */
    private suspend fun resolveDisplayContent(
        messageId: String,
        rawContent: String,
        senderId: String? = null,
        conversationId: String? = null,
    ): String {
        // Heuristic: o JSON cifrado começa por `{` e contém as chaves
        // `"type"` + `"body"` ou `"iv"` + `"ciphertext"`. Texto em claro
        // normalmente não tem essa estrutura.
        val looksEncrypted = rawContent.trimStart().startsWith("{") && (
            ("\"type\"" in rawContent && "\"body\"" in rawContent) ||
            ("\"iv\"" in rawContent && "\"ciphertext\"" in rawContent)
        )
        // Plain text that starts with "{" and holds both keys of either pair is also treated as
        // encrypted.
        if (!looksEncrypted) return rawContent

        // 1) Room cache — sobrevive a kills.
        decryptedCacheDao.findPlaintext(messageId)?.let { return it }
        // 2) In-memory cache.
        DecryptedMessageCache.get(messageId)?.let { return it }
        // 3) Fresh decrypt. Grava em ambas as cache layers. Necessita senderId
        // do evento socket.
        val from = senderId ?: return "🔒 Mensagem cifrada"
        // On a failed decrypt nothing is cached, so a later call for the same id tries again.
        return try {
            // A group's messages are sealed with the group's sender key, not a 1:1 session
            val groupId = conversationId?.let { conversationDao.findById(it) }?.groupId
            val plain = if (groupId != null) signalSessionManager.decryptGroup(groupId, from, rawContent)
            else signalSessionManager.decrypt(from, rawContent)
            decryptedCacheDao.upsert(
                DecryptedMessageCacheEntity(
                    messageId = messageId,
                    plaintext = plain,
                    cachedAt = System.currentTimeMillis(),
                ),
            )
            // The Room copy is written first, so it survives a process kill even if this line is
            // never reached.
            DecryptedMessageCache.put(messageId, plain)
            plain
        } catch (t: Throwable) {
            // Only the message id is logged, never the ciphertext or plaintext.
            Log.w(TAG, "Signal decrypt falhou via socket para msg=$messageId", t)
            "🔒 Mensagem cifrada"
        }
    }

    private companion object {
        const val TAG = "SocketDbBridge"
    }
}

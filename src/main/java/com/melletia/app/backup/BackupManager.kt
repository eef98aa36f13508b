/*
 * Writes and restores encrypted JSON backups of conversations, messages and contacts through any
 * Uri the ContentResolver can open, and hands Signal key backups to SignalKeyBackup. Export takes
 * one snapshot of each DAO Flow, copies the rows into BackupFormat DTOs, serializes them with Gson
 * and encrypts the UTF-8 bytes with BackupCrypto. Import reverses those steps and upserts the
 * rows. Both run on Dispatchers.IO and return failures as Result values instead of throwing.
 */
package com.melletia.app.backup

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.melletia.app.db.dao.ContactDao
import com.melletia.app.db.dao.ConversationDao
import com.melletia.app.db.dao.MessageDao
import com.melletia.app.db.entity.ContactEntity
import com.melletia.app.db.entity.ConversationEntity
import com.melletia.app.db.entity.MessageEntity
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Orquestra backups cifrados de mensagens e de chaves Signal.
 *
 * É independente de UI: escreve e lê através de qualquer [Uri] que o
 * [ContentResolver] consiga abrir.
 */
@Singleton
class BackupManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val conversationDao: ConversationDao,
    private val messageDao: MessageDao,
    private val contactDao: ContactDao,
    private val signalKeyBackup: SignalKeyBackup,
) {
    /**
     * One Gson instance serves both export and import, so the JSON written by toJson is read back
     * by fromJson with the same settings.
     */
    private val gson = Gson()
    /**
     * The getter reads context.contentResolver on every access instead of storing it.
     */
    private val contentResolver: ContentResolver get() = context.contentResolver

    /** Exporta todas as conversas + mensagens + contactos para o [outputUri]. */
    suspend fun exportMessages(passphrase: CharArray, outputUri: Uri): Result<Unit> =
        withContext(Dispatchers.IO) {
            // Any exception thrown while reading the DAOs, serializing, opening the stream or
            // encrypting ends up as Result.failure.
            runCatching {
                // Each first() takes one snapshot of its Flow, and each table is read separately,
                // so rows written between these reads can make the export slightly inconsistent
                // across tables.
                // observeAll leaves archived conversations out; they belong in the backup too.
                val conversationList = conversationDao.observeAll().first() + conversationDao.observeArchived().first()
                // Runs one query per conversation and joins the results in conversation order, so
                // every exported message belongs to a conversation in conversationList.
                val allMessages = conversationList.flatMap { conv ->
                    messageDao.observeByConversation(conv.id).first()
                }
                val contactList = contactDao.observeAll().first()

                val payload = BackupFormat.MessageBackup(
                    exportedAt = Instant.now().toString(),
                    conversations = conversationList.map { it.toDto() },
                    messages = allMessages.map { it.toDto() },
                    contacts = contactList.map { it.toDto() },
                )

                // Only these UTF-8 bytes are encrypted; importMessages decodes them with the same
                // charset.
                val json = gson.toJson(payload).toByteArray(Charsets.UTF_8)

                // Mode "wt" truncates the target, so a shorter backup leaves none of an older
                // file's bytes behind. openOutputStream can return null, which becomes an
                // IOException; use closes the stream once encryption finishes.
                contentResolver.openOutputStream(outputUri, "wt")?.use { stream ->
                    BackupCrypto.encryptToStream(passphrase, json, stream)
                } ?: throw IOException("Não foi possível abrir destino para escrita: $outputUri")
            }
        }

    /**
     * Restaura um backup previamente exportado. Mescla por id (upsert) — não apaga dados
     * existentes. Falhas são devolvidas como [Result.failure].
     */
    suspend fun importMessages(passphrase: CharArray, inputUri: Uri): Result<ImportStats> =
        withContext(Dispatchers.IO) {
            runCatching {
                // The whole file is decrypted into memory before parsing starts, so a wrong
                // passphrase or damaged data fails here and nothing is written to the database.
                val bytes = contentResolver.openInputStream(inputUri)?.use { input ->
                    BackupCrypto.decryptFromStream(passphrase, input)
                } ?: throw IOException("Não foi possível abrir origem para leitura: $inputUri")

                // Gson returns null when the decrypted text is empty, and that case is reported as
                // a BackupCryptoException.
                val payload = gson.fromJson(
                    String(bytes, Charsets.UTF_8),
                    BackupFormat.MessageBackup::class.java,
                ) ?: throw BackupCryptoException("Ficheiro de backup vazio ou inválido")

                // Conversations are written before messages, so messages that point at restored
                // conversation ids find those conversations already stored.
                conversationDao.upsertAll(payload.conversations.map { it.toEntity() })
                messageDao.upsertAll(payload.messages.map { it.toEntity() })
                contactDao.upsertAll(payload.contacts.map { it.toEntity() })

                // The counts come from the payload, not from rows that changed. If 2 of 3
                // backed-up conversations already exist, they are overwritten and conversations is
                // still 3.
                ImportStats(
                    conversations = payload.conversations.size,
                    messages = payload.messages.size,
                    contacts = payload.contacts.size,
                )
            }
        }

    /** Exporta as chaves Signal Protocol. */
    suspend fun exportSignalKeys(passphrase: CharArray, outputUri: Uri): Result<Unit> =
        signalKeyBackup.export(passphrase, outputUri)

    /** Importa chaves Signal Protocol. */
    suspend fun importSignalKeys(passphrase: CharArray, inputUri: Uri): Result<Unit> =
        signalKeyBackup.import(passphrase, inputUri)

    // ─── mapping helpers ────────────────────────────────────────────────────

    private fun ConversationEntity.toDto() = BackupFormat.ConversationDto(
        id = id, title = title, subtitle = subtitle, avatarUrl = avatarUrl,
        isGroup = isGroup, unreadCount = unreadCount, lastMessageAt = lastMessageAt,
        isArchived = isArchived, isPinned = isPinned,
    )

    /**
     * Mirrors ConversationEntity.toDto field for field, so the listed fields survive a round trip.
     * Any entity field not named here is left out of the backup.
     */
    private fun BackupFormat.ConversationDto.toEntity() = ConversationEntity(
        id = id, title = title, subtitle = subtitle, avatarUrl = avatarUrl,
        isGroup = isGroup, unreadCount = unreadCount, lastMessageAt = lastMessageAt,
        isArchived = isArchived, isPinned = isPinned,
    )

    /**
     * Copies every listed message field unchanged, including reactionsJson as raw text and the
     * media URLs rather than the media itself.
     */
    private fun MessageEntity.toDto() = BackupFormat.MessageDto(
        id = id, conversationId = conversationId, senderId = senderId,
        content = content, createdAt = createdAt, messageType = messageType,
        readAt = readAt, deliveredAt = deliveredAt, isEdited = isEdited,
        editedAt = editedAt, isPinned = isPinned, reactionsJson = reactionsJson,
        replyToId = replyToId, mediaUrl = mediaUrl, mediaType = mediaType,
        mediaSize = mediaSize, thumbnailUrl = thumbnailUrl, expiresAt = expiresAt,
    )

    /**
     * Inverse of MessageEntity.toDto. Keep both lists in step when MessageEntity gains a field.
     */
    private fun BackupFormat.MessageDto.toEntity() = MessageEntity(
        id = id, conversationId = conversationId, senderId = senderId,
        content = content, createdAt = createdAt, messageType = messageType,
        readAt = readAt, deliveredAt = deliveredAt, isEdited = isEdited,
        editedAt = editedAt, isPinned = isPinned, reactionsJson = reactionsJson,
        replyToId = replyToId, mediaUrl = mediaUrl, mediaType = mediaType,
        mediaSize = mediaSize, thumbnailUrl = thumbnailUrl, expiresAt = expiresAt,
    )

    /**
     * Contact flags such as isBlocked and isFavorite go into the backup, so importing also
     * restores them.
     */
    private fun ContactEntity.toDto() = BackupFormat.ContactDto(
        id = id, username = username, displayName = displayName, avatarUrl = avatarUrl,
        email = email, nickname = nickname, isFavorite = isFavorite, isBlocked = isBlocked,
    )

    /**
     * Inverse of ContactEntity.toDto, used by importMessages before contactDao.upsertAll.
     */
    private fun BackupFormat.ContactDto.toEntity() = ContactEntity(
        id = id, username = username, displayName = displayName, avatarUrl = avatarUrl,
        email = email, nickname = nickname, isFavorite = isFavorite, isBlocked = isBlocked,
    )

    /**
     * Counts of conversations, messages and contacts read from the backup payload and returned by
     * importMessages.
     */
    data class ImportStats(
        val conversations: Int,
        val messages: Int,
        val contacts: Int,
    )
}

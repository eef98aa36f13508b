package com.melletia.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melletia.app.db.entity.MessageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MessageDao {
    @Query("SELECT * FROM messages WHERE conversationId = :conversationId ORDER BY createdAt ASC")
    fun observeByConversation(conversationId: String): Flow<List<MessageEntity>>

    /**
     * REPLACE rewrites the whole row, so an incoming copy overwrites local viewedCount, isPinned
     * and reactions.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: MessageEntity)

    // Targeted SQL UPDATE for edits — does NOT touch viewedCount.
    @Query("""
        UPDATE messages
        SET content = :newContent,
            editedAt = :editedAt,
            hmac = NULL,
            isE2eEncrypted = 0,
            viewedParticipantIds = NULL
        WHERE id = :id
    """)
    /**
     * Clears hmac and viewedParticipantIds and marks the row unencrypted so the new content stands
     * as stored; reactions and isPinned stay unchanged.
     */
    suspend fun applyEdit(id: String, newContent: String, editedAt: String)

    // Pin/unpin — sets isPinned in-place so the UI updates immediately.
    @Query("UPDATE messages SET isPinned = :pinned WHERE id = :id")
    suspend fun setPinned(id: String, pinned: Boolean)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<MessageEntity>)

    @Query("DELETE FROM messages WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM messages WHERE conversationId = :conversationId")
    suspend fun clearConversation(conversationId: String)

    /** Reactions as a JSON blob — replaced wholesale on send. */
    @Query("UPDATE messages SET reactions = :reactionsJson WHERE id = :id")
    suspend fun setReactions(id: String, reactionsJson: String?)

    /** Bump the view counter locally. */
    @Query("""
        UPDATE messages
        SET viewedCount = viewedCount + 1
        WHERE id = :id
    """)
    /**
     * An unknown id updates no row and raises no error.
     */
    suspend fun incrementViewed(id: String)

    @Query("SELECT * FROM messages WHERE id = :id")
    suspend fun findById(id: String): MessageEntity?

    /**
     * Messages whose shown text contains [query] (LIKE: ASCII letters in any case), newest first;
     * only those of [conversationId] when it is given.
     */
    @Query("""
        SELECT * FROM messages
        WHERE content LIKE '%' || :query || '%'
            AND (:conversationId IS NULL OR conversationId = :conversationId)
        ORDER BY createdAt DESC
        LIMIT 40
    """)
    suspend fun search(query: String, conversationId: String?): List<MessageEntity>

    @Query("DELETE FROM messages")
    suspend fun clearAll()
}

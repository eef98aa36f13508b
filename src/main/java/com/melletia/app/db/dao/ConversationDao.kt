/*
 * Keeps the local conversation list. Room flows feed the active list, the archived list and the
 * archived count. Writes either replace whole rows (upsert, upsertAll) or keep rows already
 * present (insertAll). bumpLastMessage and clearUnread change counters and previews in place
 * without touching the other columns.
 */
package com.melletia.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melletia.app.db.entity.ConversationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ConversationDao {

    /**
     * Pinned first, then newest; a null lastMessageAt becomes '' and so sorts last under DESC.
     * Comparison is on text, so order follows time only if timestamps are stored in a sortable
     * form such as ISO-8601.
     */
    @Query("""
        SELECT * FROM conversations
        WHERE isArchived = 0
        ORDER BY isPinned DESC, COALESCE(lastMessageAt, '') DESC
    """)
    fun observeAll(): Flow<List<ConversationEntity>>

    @Query("""
        SELECT * FROM conversations
        WHERE isArchived = 1
        ORDER BY COALESCE(lastMessageAt, '') DESC
    """)
    fun observeArchived(): Flow<List<ConversationEntity>>

    /**
     * Re-emits whenever the conversations table changes.
     */
    @Query("SELECT COUNT(*) FROM conversations WHERE isArchived = 1")
    fun observeArchivedCount(): Flow<Int>

    @Query("SELECT * FROM conversations WHERE id = :id")
    suspend fun findById(id: String): ConversationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<ConversationEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: ConversationEntity)

    /**
     * An unknown id updates no row and raises no error.
     */
    @Query("UPDATE conversations SET isArchived = :archived WHERE id = :id")
    suspend fun setArchived(id: String, archived: Boolean)

    @Query("DELETE FROM conversations WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("UPDATE conversations SET unreadCount = 0 WHERE id = :id")
    suspend fun clearUnread(id: String)

    @Query("DELETE FROM conversations")
    suspend fun clear()

    /**
     * The unread count is clamped at zero: 2 with delta -5 gives 0, and 2 with +1 gives 3. A null
     * preview keeps the current subtitle, while timestamp is written as given, even when null.
     */
    @Query("""
        UPDATE conversations
        SET lastMessageAt = :timestamp,
            unreadCount = MAX(0, unreadCount + :unreadDelta),
            subtitle = CASE WHEN :preview IS NULL THEN subtitle ELSE :preview END
        WHERE id = :conversationId
    """)
    suspend fun bumpLastMessage(
        conversationId: String,
        preview: String?,
        timestamp: String?,
        unreadDelta: Int,
    )

    // Only INSERT rows we don't already have. For every row that's already cached,
    // skip the write entirely so REPLACE doesn't zero-out unreadCount or
    // lastMessageAt that bumpLastMessage has been maintaining locally.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(items: List<ConversationEntity>)
}

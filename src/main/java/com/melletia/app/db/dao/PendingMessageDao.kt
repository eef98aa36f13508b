/*
 * Holds the outgoing message queue. Rows are inserted when queued, read oldest-first by enqueuedAt
 * either once or as flows, marked failed or given another retry in place, and deleted by id or all
 * together. Inserting an id already queued replaces the row, so failed and retryCount take the new
 * entity's values.
 */
package com.melletia.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melletia.app.db.entity.PendingMessageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingMessageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: PendingMessageEntity)

    @Query("DELETE FROM pending_messages WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM pending_messages ORDER BY enqueuedAt ASC")
    suspend fun getAll(): List<PendingMessageEntity>

    @Query("SELECT * FROM pending_messages WHERE conversationId = :conversationId ORDER BY enqueuedAt ASC")
    fun observeByConversation(conversationId: String): Flow<List<PendingMessageEntity>>

    // Emits the whole queue whenever it changes.
    @Query("SELECT * FROM pending_messages ORDER BY enqueuedAt ASC")
    fun observeAll(): Flow<List<PendingMessageEntity>>

    /**
     * Only sets the flag; the row stays in getAll and the flows until deleted.
     */
    @Query("UPDATE pending_messages SET failed = 1 WHERE id = :id")
    suspend fun markFailed(id: String)

    /**
     * The increment runs in SQL, so there is no read-then-write race; an unknown id changes
     * nothing.
     */
    @Query("UPDATE pending_messages SET retryCount = retryCount + 1 WHERE id = :id")
    suspend fun incrementRetry(id: String)

    @Query("DELETE FROM pending_messages")
    suspend fun clearAll()
}

/*
 * Persists message drafts looked up by conversation id: a flow of all drafts, a single fetch,
 * replace-on-conflict save and delete by conversation.
 */
package com.melletia.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melletia.app.db.entity.DraftEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DraftDao {
    @Query("SELECT * FROM drafts")
    fun observeAll(): Flow<List<DraftEntity>>

    /**
     * Returns null when the conversation has no draft; if several rows matched, Room would return
     * only the first.
     */
    @Query("SELECT * FROM drafts WHERE conversationId = :conversationId")
    suspend fun getByConversation(conversationId: String): DraftEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(draft: DraftEntity)

    @Query("DELETE FROM drafts WHERE conversationId = :conversationId")
    suspend fun delete(conversationId: String)
}

package com.melletia.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melletia.app.db.entity.DecryptedMessageCacheEntity

/**
 * Plaintext stays on disk until delete() or clear() removes it; nothing here expires rows by
 * cachedAt.
 */
@Dao
interface DecryptedMessageCacheDao {
    /**
     * INSERT OR REPLACE so a re-decrypt silently overwrites the row on
     * primary-key collision.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entry: DecryptedMessageCacheEntity)

    /**
     * Returns null when the message was never cached or its row was removed.
     */
    @Query("SELECT * FROM decrypted_message_cache WHERE messageId = :messageId")
    suspend fun find(messageId: String): DecryptedMessageCacheEntity?

    /** Returns only the cached plaintext for a message, or null if none is cached. */
    @Query("SELECT plaintext FROM decrypted_message_cache WHERE messageId = :messageId")
    suspend fun findPlaintext(messageId: String): String?

    @Query("DELETE FROM decrypted_message_cache WHERE messageId = :messageId")
    suspend fun delete(messageId: String)

    /**
     * Wipe the decrypted plaintext cache. Purges the decrypted content of received
     * messages.
     */
    @Query("DELETE FROM decrypted_message_cache")
    suspend fun clear()
}

/*
 * Reads and writes cached contacts: a reactive sorted list, lookup by id, bulk upsert and a full
 * wipe.
 */
package com.melletia.app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melletia.app.db.entity.ContactEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactDao {
    /**
     * Sorts by the first non-null name, ignoring ASCII case, so nickname "bob" sorts beside
     * displayName "Bob".
     */
    @Query("SELECT * FROM contacts ORDER BY COALESCE(nickname, displayName, username) COLLATE NOCASE")
    fun observeAll(): Flow<List<ContactEntity>>

    @Query("SELECT * FROM contacts WHERE id = :id")
    suspend fun findById(id: String): ContactEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<ContactEntity>)

    @Query("DELETE FROM contacts")
    suspend fun clear()
}

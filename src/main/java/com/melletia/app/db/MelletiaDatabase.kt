/*
 * Declares the Room database over six tables (conversations, messages, pending sends, decrypted
 * plaintext cache, drafts, contacts) and exposes one DAO per table through abstract accessors that
 * Room generates.
 */
package com.melletia.app.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.melletia.app.db.dao.ContactDao
import com.melletia.app.db.dao.ConversationDao
import com.melletia.app.db.dao.DecryptedMessageCacheDao
import com.melletia.app.db.dao.DraftDao
import com.melletia.app.db.dao.MessageDao
import com.melletia.app.db.dao.PendingMessageDao
import com.melletia.app.db.entity.ContactEntity
import com.melletia.app.db.entity.ConversationEntity
import com.melletia.app.db.entity.DecryptedMessageCacheEntity
import com.melletia.app.db.entity.DraftEntity
import com.melletia.app.db.entity.MessageEntity
import com.melletia.app.db.entity.PendingMessageEntity

/**
 * exportSchema is off, so no schema JSON is written; changing any listed entity's columns without
 * raising version makes Room fail on opening an existing database.
 */
@Database(
    entities = [
        ConversationEntity::class,
        MessageEntity::class,
        PendingMessageEntity::class,
        DecryptedMessageCacheEntity::class,
        DraftEntity::class,
        ContactEntity::class ,
    ],
    version = 4,
    exportSchema = false,
)
abstract class MelletiaDatabase : RoomDatabase() {
    abstract fun conversationDao(): ConversationDao
    abstract fun messageDao(): MessageDao
    abstract fun pendingMessageDao(): PendingMessageDao
    abstract fun decryptedMessageCacheDao(): DecryptedMessageCacheDao
    abstract fun draftDao(): DraftDao
    abstract fun contactDao(): ContactDao

    companion object {
        /**
         * Database file name on disk.
         */
        const val DB_NAME = "melletia.db"
    }
}

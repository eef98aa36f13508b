/*
 * Supplies the Room database as one instance per process and hands out each DAO from it. The DAO
 * providers have no scope, so each injection calls the matching accessor again, but on the same
 * database. With dropAllTables set to true, a destructive fallback drops every table in the file,
 * not only the ones the current schema knows. This lets no leftover table survive a version
 * change.
 */
package com.melletia.app.di

import android.content.Context
import androidx.room.Room
import com.melletia.app.db.MelletiaDatabase
import com.melletia.app.db.dao.ContactDao
import com.melletia.app.db.dao.ConversationDao
import com.melletia.app.db.dao.DecryptedMessageCacheDao
import com.melletia.app.db.dao.DraftDao
import com.melletia.app.db.dao.MessageDao
import com.melletia.app.db.dao.PendingMessageDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    /** One database per process. No migrations are written, so a schema change starts empty. */
    @Provides
    @Singleton
    fun provideMelletiaDatabase(@ApplicationContext context: Context): MelletiaDatabase =
        Room.databaseBuilder(context, MelletiaDatabase::class.java, MelletiaDatabase.DB_NAME)
            .fallbackToDestructiveMigration(dropAllTables = true)
            .build()

    @Provides
    fun provideConversationDao(db: MelletiaDatabase): ConversationDao = db.conversationDao()

    @Provides
    fun provideMessageDao(db: MelletiaDatabase): MessageDao = db.messageDao()

    @Provides
    fun providePendingMessageDao(db: MelletiaDatabase): PendingMessageDao = db.pendingMessageDao()

    @Provides
    fun provideDecryptedMessageCacheDao(db: MelletiaDatabase): DecryptedMessageCacheDao = db.decryptedMessageCacheDao()

    @Provides
    fun provideDraftDao(db: MelletiaDatabase): DraftDao = db.draftDao()

    @Provides
    fun provideContactDao(db: MelletiaDatabase): ContactDao = db.contactDao()
}

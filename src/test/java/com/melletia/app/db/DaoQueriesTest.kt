/*
 * Checks two Room DAOs against a new in-memory database. The first test checks that a message edit
 * rewrites only the edit-related columns, and that reactions, pin state and view count set earlier
 * survive it. The second checks that queued pending messages come back sorted by their queued time
 * rather than by insertion order, and that retry and failure flags leave that order alone.
 */
package com.melletia.app.db

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.db.entity.MessageEntity
import com.melletia.app.db.entity.PendingMessageEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DaoQueriesTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own empty in-memory
     * database. Main-thread queries are allowed because the DAO calls run inside runBlocking on
     * the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), MelletiaDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    @After
    fun close() = db.close()

    private fun message(id: String, createdAt: String) = MessageEntity(
        id = id, conversationId = "c1", senderId = "u1", content = "cifrado", createdAt = createdAt,
        messageType = "text", readAt = null, deliveredAt = null, isEdited = false, editedAt = null,
        isPinned = false, reactionsJson = null, replyToId = null, mediaUrl = null, mediaType = null,
        mediaSize = null, thumbnailUrl = null, expiresAt = null, viewLimit = 1, viewedCount = 0,
        hmac = "mac", isE2eEncrypted = true, viewedParticipantIds = "u2",
    )

    @Test
    fun editPinAndReactionsChangeOnlyTheirColumns() = runBlocking {
        val dao = db.messageDao()
        // Inserted newest first, so the ordering asserted below cannot come from insertion order.
        dao.upsertAll(listOf(message("m2", "2026-01-02T00:00:00Z"), message("m1", "2026-01-01T00:00:00Z")))
        dao.setReactions("m1", """[{"emoji":"👍","count":1}]""")
        dao.setPinned("m1", true)
        dao.incrementViewed("m1")

        dao.applyEdit("m1", "texto novo", "2026-01-03T00:00:00Z")

        val edited = dao.findById("m1")!!
        assertEquals("texto novo", edited.content)
        assertEquals("2026-01-03T00:00:00Z", edited.editedAt)
        // The edit is expected to drop the MAC, clear the encryption flag and clear the viewer
        // list. The columns set before the edit must stay as they were.
        assertNull(edited.hmac)
        assertFalse(edited.isE2eEncrypted)
        assertNull(edited.viewedParticipantIds)
        assertEquals("""[{"emoji":"👍","count":1}]""", edited.reactionsJson)
        assertTrue(edited.isPinned)
        assertEquals(1, edited.viewedCount)
        // Ordered by createdAt ascending: m1 has the earlier createdAt, so it comes first although
        // m2 was inserted first. m2's content must be untouched by the edit of m1.
        assertEquals(listOf("m1", "m2"), dao.observeByConversation("c1").first().map { it.id })
        assertEquals("cifrado", dao.findById("m2")!!.content)
    }

    @Test
    fun pendingMessagesComeOutInTheOrderTheyWereQueued() = runBlocking {
        val dao = db.pendingMessageDao()
        // Queued out of order (p2, p3, p1) with queue times one day apart, so the expected p1, p2,
        // p3 can only come from sorting on that time.
        for ((id, at) in listOf("p2" to "2026-01-02T10:00:00Z", "p3" to "2026-01-03T10:00:00Z", "p1" to "2026-01-01T10:00:00Z")) {
            dao.insert(PendingMessageEntity(id, "c1", "olá $id", "text", null, at))
        }
        dao.incrementRetry("p2")
        dao.markFailed("p3")

        assertEquals(listOf("p1", "p2", "p3"), dao.getAll().map { it.id })
        assertEquals(listOf("p1", "p2", "p3"), dao.observeByConversation("c1").first().map { it.id })
        // In that order, index 1 is p2 and index 2 is p3. So retrying and marking as failed change
        // only their own rows, not their position.
        assertEquals(1, dao.getAll()[1].retryCount)
        assertTrue(dao.getAll()[2].failed)
    }
}

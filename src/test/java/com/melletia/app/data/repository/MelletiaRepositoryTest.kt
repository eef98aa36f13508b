/*
 * Checks that conversations fetched from the stub server are saved in the Room database and read
 * back from it. Bob is registered through the raw auth API and Ana through `authRepository`. The
 * repository then creates a conversation with Bob and refreshes. The test reads the row through
 * the DAO and through `observeConversations`, and expects Bob's display name as the title both
 * times.
 */
package com.melletia.app.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.data.remote.dto.RegisterRequest
import com.melletia.app.testing.DataGraph
import com.melletia.app.testing.StubServer
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MelletiaRepositoryTest {
    @Test
    fun conversationsAreCachedInRoomAndServedFromThere() = runBlocking {
        StubServer.start()
        val graph = DataGraph(ApplicationProvider.getApplicationContext())
        val tag = UUID.randomUUID().toString().take(8)
        // Bob is registered through the API call alone, and Ana through `authRepository`; the `!!`
        // calls fail the test if the reply has no body or user.
        val bob = graph.authApi.register(RegisterRequest("bob$tag", password = "segredo-bob", displayName = "Bob $tag")).body()!!.user!!
        graph.authRepository.register("ana$tag", password = "segredo-ana", displayName = "Ana")
        val repository = graph.melletiaRepository

        // `getOrThrow` turns a failed `Result` into an exception, so a server error fails the test
        // here.
        val conversationId = repository.createConversation(bob.id).getOrThrow()
        // The refresh reports 1, matching the single conversation just created.
        assertEquals(1, repository.refreshConversations().getOrThrow())

        // The title stored in Room is Bob's display name, "Bob " plus the same tag.
        val cached = graph.db.conversationDao().findById(conversationId)!!
        assertEquals("Bob $tag", cached.title)
        // `first()` takes the flow's first emission; `single()` asserts it holds exactly the
        // cached conversation.
        val shown = repository.observeConversations().first().single()
        assertEquals(conversationId, shown.id)
        assertEquals("Bob $tag", shown.title)
    }
}

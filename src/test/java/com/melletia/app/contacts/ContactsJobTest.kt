package com.melletia.app.contacts

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.melletia.app.MainActivity
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun contactsOf(token: String) = api("GET", "contacts", token = token)["contacts"] as List<*>

    @Test
    fun listSearchAddFavouriteAndFilters() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        api("POST", "contacts", mapOf("contactId" to me.id), bruno.token)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            compose.onNodeWithTag(MainScaffoldTestTags.TAB_CONTACTS).performClick()
            compose.waitForText("Pedidos de contacto")
            compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("contacts_requests_row") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithTag("contacts_search_field").performTextInput(bruno.username)
            compose.waitForTag("contacts_add_${bruno.id}")
            compose.onNodeWithTag("contacts_add_${bruno.id}").performClick()
            compose.waitForTag("contacts_row_${bruno.id}")
            compose.onNodeWithTag("contacts_favorite_${bruno.id}").performClick()
            compose.waitUntil(10_000) { (contactsOf(me.token).single() as Map<*, *>)["is_favorite"] == true }
            compose.onNodeWithTag("contacts_filter_favorites").performClick()
            compose.waitForTag("contacts_row_${bruno.id}")
            compose.onNodeWithTag("contacts_filter_blocked").performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithTag("contacts_row_${bruno.id}").fetchSemanticsNodes().isEmpty() }
        }
        assertEquals(me.id, (contactsOf(bruno.token).single() as Map<*, *>)["id"])
    }
}

/*
 * Unit test of DeveloperViewModel over a fake DeveloperApi whose reads return empty defaults and
 * whose creates always throw. Main is set to an unconfined test dispatcher, so the view model's
 * coroutines run eagerly and state can be asserted right after each call. resetMain restores Main
 * after each test.
 */
package com.melletia.app.admin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

/** Key and webhook limits are the server's: a refused create stays visible after the reload. */
@OptIn(ExperimentalCoroutinesApi::class)
class DeveloperViewModelTest {

    /** Refuses every create, as the server does past the plan's limit. */
    private val api = object : DeveloperApi {
        override suspend fun tierLimits() = TierLimitsDto(tier = "free")
        override suspend fun listKeys() = ApiKeysResponse()
        override suspend fun createKey(body: ApiKeyCreateRequest): ApiKeyCreateResponse = throw IllegalStateException("limite de chaves")
        override suspend fun deleteKey(id: String) {}
        override suspend fun usage() = UsageDto()
        override suspend fun listWebhooks() = WebhooksResponse()
        override suspend fun createWebhook(body: WebhookUpsertRequest): WebhookDto = throw IllegalStateException("limite de webhooks")
        override suspend fun updateWebhook(id: String, body: WebhookUpsertRequest): WebhookDto = throw UnsupportedOperationException()
        override suspend fun deleteWebhook(id: String) {}
    }

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun tearDown() = Dispatchers.resetMain()

    @Test
    fun refusedCreatesShowTheirErrorAfterTheReload() {
        val viewModel = DeveloperViewModel(DeveloperRepository(api))
        assertNull(viewModel.state.value.error)

        viewModel.createKey("k1")
        // The thrown message becomes the state's error, and no new key is kept.
        assertEquals("limite de chaves", viewModel.state.value.error)
        assertNull(viewModel.state.value.newKey)

        viewModel.createWebhook("https://hook.example/x", listOf("message.received"))
        assertEquals("limite de webhooks", viewModel.state.value.error)
        // The limits from tierLimits are present alongside the error, so loading them did not
        // clear it.
        assertEquals("free", viewModel.state.value.limits?.tier)
    }
}

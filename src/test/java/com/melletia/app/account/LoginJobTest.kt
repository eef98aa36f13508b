package com.melletia.app.account

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.melletia.app.MainActivity
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun loginFromTheStartOpensHome() {
        val account = newAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(account)
        }
    }
}

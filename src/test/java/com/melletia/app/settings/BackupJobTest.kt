package com.melletia.app.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.melletia.app.MainActivity
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.openSettings
import com.melletia.app.testing.signedIn
import com.melletia.app.testing.waitForText
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackupJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /** A conversation with another account, which the app keeps in Room once home lists it. */
    private val withConversation = { a: Account ->
        api("POST", "conversations", mapOf("participantIds" to listOf(newAccount("par").id)), token = a.token)
        Unit
    }

    /** Taps [button], picks [file] in the document picker and types the passphrase into the dialog. */
    private fun pickFileAndPassphrase(scenario: ActivityScenario<MainActivity>, button: String, file: File, confirm: String) {
        compose.onNodeWithText(button).performClick()
        scenario.onActivity { act ->
            val shadow = shadowOf(act)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitUntil { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        val fields = compose.onAllNodes(hasSetTextAction())
        for (i in 0 until fields.fetchSemanticsNodes().size) fields[i].performTextInput("frase secreta 42")
        compose.onNodeWithText(confirm).performClick()
    }

    @Test
    fun backupExportsMessagesAndKeysToFiles() = compose.signedIn("bak", withConversation) { _, scenario ->
        val dir = File(System.getProperty("java.io.tmpdir"), "melletia-backup-${System.nanoTime()}").apply { mkdirs() }
        compose.waitForText("par")
        compose.openSettings("Cópia de segurança")
        pickFileAndPassphrase(scenario, "Exportar mensagens", File(dir, "m.melletia"), "Exportar")
        compose.waitForText("Backup de mensagens guardado com sucesso.")
        pickFileAndPassphrase(scenario, "Exportar chaves", File(dir, "k.melletia-keys"), "Exportar")
        compose.waitForText("Backup de chaves Signal guardado com sucesso.")
        // Encrypted: the conversation's JSON is not readable in the file.
        check(File(dir, "m.melletia").readBytes().let { it.size > 32 && !String(it).contains("conversations") })
        check(File(dir, "k.melletia-keys").length() > 32)
    }

    @Test
    fun restoreImportsABackupFile() = compose.signedIn("res", withConversation) { _, scenario ->
        val file = File(System.getProperty("java.io.tmpdir"), "melletia-restore-${System.nanoTime()}.melletia")
        compose.waitForText("par")
        compose.openSettings("Cópia de segurança")
        pickFileAndPassphrase(scenario, "Exportar mensagens", file, "Exportar")
        compose.waitForText("Backup de mensagens guardado com sucesso.")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.openSettings("Restaurar")
        pickFileAndPassphrase(scenario, "Escolher backup de mensagens…", file, "Importar")
        compose.waitForText("Importado: 1 conversas")
    }
}

package com.melletia.app.panic

import android.content.Context
import com.melletia.app.AppEntryPoints
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.data.repository.AuthRepository
import com.melletia.app.db.dao.ConversationDao
import com.melletia.app.db.dao.DecryptedMessageCacheDao
import com.melletia.app.db.dao.MessageDao
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Client-side heavy wipe that makes the local copy vanish immediately.
 *
 * Steps, each best-effort so a failure does not stop the rest:
 *  1. Clear the local database (decrypted cache, messages, every other table, conversations).
 *  2. Clear the Signal protocol SharedPreferences files.
 *  3. Log out, while the prefs still hold the token the server logout needs.
 *  4. Wipe encrypted prefs.
 */
@Singleton
class ParanoidWipe @Inject constructor(
    @ApplicationContext private val context: Context,
    private val messageDao: MessageDao,
    private val conversationDao: ConversationDao,
    private val decryptedCacheDao: DecryptedMessageCacheDao,
    private val securePreferences: SecurePreferences,
    private val authRepository: AuthRepository
) {
    /**
     * The returned Result reflects only the logout step. Failures of the other steps are swallowed
     * and do not change it.
     */
    suspend fun wipeEverything(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { clearDatabase() }

        // Runs even if the database clear fails. Each step has its own runCatching.
        runCatching { clearSignalStores() }

        val loggedOut = runCatching { authRepository.logout() }

        runCatching { securePreferences.wipe() }
        loggedOut
    }

    /** DB-only wipe: cache -> messages -> all tables -> conversations. Leaves prefs + auth intact. */
    suspend fun clearDatabase(): Result<Unit> = withContext(Dispatchers.IO) {
        // The returned Result reflects only conversationDao.clear(). Cache and message failures
        // are discarded.
        runCatching { decryptedCacheDao.clear() }
        runCatching { messageDao.clearAll() }
        // The other tables too (drafts, pending outgoing messages, contacts): the whole local database.
        runCatching {
            EntryPointAccessors.fromApplication(context, AppEntryPoints.ParanoidWipeEntryPoint::class.java).melletiaDatabase().clearAllTables()
        }
        runCatching { conversationDao.clear() }
    }

    /** Best-effort clearing of the Signal protocol SharedPreferences files. */
    private fun clearSignalStores() {
        SIGNAL_PREF_FILES.forEach { name ->
            runCatching {
                // apply() updates memory at once and writes to disk asynchronously, so a failed
                // disk write is not caught here.
                context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply()
            }
        }
    }

    companion object {
        private val SIGNAL_PREF_FILES = listOf(
            "melletia_signal_identity",
            "melletia_signal_prekeys",
            "melletia_signal_signed_prekeys",
            "melletia_signal_kyber_prekeys",
            "melletia_signal_sessions",
            "melletia_signal_sender_keys",
            "melletia_signal_trusted"
        )
    }
}

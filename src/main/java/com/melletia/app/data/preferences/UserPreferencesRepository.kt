package com.melletia.app.data.preferences

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.melletia.app.data.remote.api.UserPreferencesApi
import com.melletia.app.data.remote.dto.UserPreferencesDto
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// ─── Repository ──────────────────────────────────────────────────────────────

@Singleton
class UserPreferencesRepository @Inject constructor(
    private val context: Context,
    private val api: UserPreferencesApi
) {
    /**
     * An IOException while reading yields empty preferences, so every field takes its default
     * (see toUserPrefs). Other exceptions reach collectors.
     */
    internal val store: DataStore<Preferences> = context.userPreferencesDataStore

    /** Expõe as preferências atuais como Flow. */
    val prefs: Flow<UserPrefs> = store.data
        .catch { e -> if (e is IOException) emit(emptyPreferences()) else throw e }
        .toUserPrefs()

    /**
     * Set quando uma escrita acordada não chegou ao servidor (request
     * falhou ou resposta non-2xx). Permanece `true` até o próximo
     * `syncFromRemote` ter empurrado e confirmado o estado local.
     */
    @Volatile
    var hasPendingSync: Boolean = false
        /**
         * The flag is held only in memory, so it starts false in each new process.
         */
        private set

    // ── Remote sync ───────────────────────────────────────────────────────────

    /**
     * Faz pull das preferências do servidor e aplica-as ao DataStore local.
     * Em caso de falha mantém-se o estado local.
     *
     * Se `hasPendingSync` está set (houve escrita remota falhada no passado),
     * empurra primeiro o estado local ao servidor para não perdermos alterações
     * que o utilizador já viu aplicadas localmente.
     */
    suspend fun syncFromRemote(): Boolean {
        return try {
            // The push must come before the pull. Otherwise the pull would replace local edits that
            // never reached the server.
            if (hasPendingSync) {
                // Push local state first so that our pending edits aren't
                // overwritten by the remote pull below.
                val local = prefs.first().toDto()
                val patchResp = api.updatePreferences(local)
                // The flag is cleared only on a 2xx reply. On failure it stays set, so the next sync
                // retries the push.
                if (patchResp.isSuccessful) {
                    hasPendingSync = false
                } else {
                    return false
                }
                // Pull only once the pending push has been confirmed.
            }
            val resp = api.getPreferences()
            // A missing body returns false even on a 2xx response. A non-2xx response with a body also
            // returns false and applies nothing.
            val dto  = resp.body()?.preferences ?: return false
            if (resp.isSuccessful) {
                applyRemoteToLocal(dto)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            // Falha de rede é silenciosa (mantém estado local)
            Log.w(TAG, "syncFromRemote falhou — mantém estado local", e)
            // Any exception from either the push or the pull ends here. hasPendingSync keeps whatever
            // value it had.
            false
        }
    }

    /**
     * Envia apenas os campos preenchidos para o servidor (PATCH semântico).
     * Usado internamente por cada setter.
     *
     * Falha de rede ou non-2xx marca `hasPendingSync = true` para que o
     * próximo `syncFromRemote` empurre o estado local ao servidor antes de
     * puxar — evita que alterações locais offline sejam substituídas pelo
     * pull.
     */
    suspend fun patchRemote(dto: UserPreferencesDto): Boolean {
        try {
            val resp = api.updatePreferences(dto)
            // Both failure paths set the flag, and nothing here clears it. Only a successful push
            // in syncFromRemote resets it.
            if (!resp.isSuccessful) {
                hasPendingSync = true
                return false
            }
            return true
        } catch (e: Exception) {
            Log.w(TAG, "patchRemote falhou — guardado apenas localmente", e)
            hasPendingSync = true
            return false
        }
    }

    // ── Local edit helpers ────────────────────────────────────────────────────

    private suspend fun applyRemoteToLocal(dto: UserPreferencesDto) {
        store.edit { p -> applyRemoteToLocal(dto, p) }
    }

    /**
     * Each call is one atomic DataStore transaction.
     */
    private suspend inline fun edit(crossinline block: (MutablePreferences) -> Unit) {
        store.edit { block(it) }
    }

    // ── Public setters (local + remote) ──────────────────────────────────────

    suspend fun setThemeMode(mode: ThemeMode) {
        // The local write commits before the remote call, so readers of prefs see the change even
        // when the patch fails. Setters ignore the Boolean result.
        edit { it[Keys.THEME_MODE] = mode.name }
        patchRemote(UserPreferencesDto(theme = mode.name.lowercase()))
    }

    suspend fun setNotifPushEnabled(v: Boolean) {
        edit { it[Keys.NOTIF_PUSH] = v }
        patchRemote(UserPreferencesDto(notificationsEnabled = v))
    }

    suspend fun setNotifSound(v: Boolean) {
        edit { it[Keys.NOTIF_SOUND] = v }
        patchRemote(UserPreferencesDto(soundEnabled = v))
    }

    suspend fun setNotifVibration(v: Boolean) {
        edit { it[Keys.NOTIF_VIB] = v }
        patchRemote(UserPreferencesDto(vibrationEnabled = v))
    }

    suspend fun setNotifLockScreen(v: Boolean) {
        edit { it[Keys.NOTIF_LOCK] = v }
        patchRemote(UserPreferencesDto(lockScreenNotifications = v))
    }

    suspend fun setReadReceipts(v: Boolean) {
        edit { it[Keys.READ_RECEIPTS] = v }
        patchRemote(UserPreferencesDto(readReceipts = v))
    }

    suspend fun setTypingIndicators(v: Boolean) {
        edit { it[Keys.TYPING] = v }
        patchRemote(UserPreferencesDto(typingIndicators = v))
    }

    suspend fun setLastSeenVisible(v: Boolean) {
        edit { it[Keys.LAST_SEEN] = v }
        patchRemote(UserPreferencesDto(lastSeenVisible = v))
    }

    suspend fun setProfilePhotoVisible(v: Boolean) {
        edit { it[Keys.PROFILE_PHOTO_VISIBLE] = v }
        patchRemote(UserPreferencesDto(profilePhotoVisible = if (v) "everyone" else "nobody"))
    }

    suspend fun setStatusVisible(v: Boolean) {
        edit { it[Keys.STATUS_VISIBLE] = v }
        patchRemote(UserPreferencesDto(statusVisible = if (v) "everyone" else "nobody"))
    }

    suspend fun setPatternDetection(v: Boolean) {
        edit { it[Keys.PATTERN_DETECTION] = v }
        patchRemote(UserPreferencesDto(patternDetection = if (v) "on" else "off"))
    }

    suspend fun setDecoyTrafficVolume(v: String) {
        edit { it[Keys.DECOY_VOLUME] = v }
        patchRemote(UserPreferencesDto(decoyTrafficVolume = v))
    }

    suspend fun setAutoRevokeDays(days: Int?) {
        // Null is stored locally as 0, which prefs reads back as null; the remote patch carries
        // null.
        edit { it[Keys.AUTO_REVOKE_DAYS] = days ?: 0 }
        patchRemote(UserPreferencesDto(autoRevokeDays = days))
    }

    /**
     * Onboarding state is local only. It is never sent to the server and is not part of UserPrefs.
     */
    suspend fun setOnboardingCompleted(v: Boolean) {
        edit { it[Keys.ONBOARDING_COMPLETED] = v }
    }

    // ── Keys ──────────────────────────────────────────────────────────────────

    internal object Keys {
        /**
         * These strings are the on-disk key names. Renaming one makes its stored value unreadable,
         * and the field falls back to its default.
         */
        val THEME_MODE           = stringPreferencesKey("theme_mode")
    val NOTIF_PUSH            = booleanPreferencesKey("notif_push_enabled")
    val NOTIF_SOUND           = booleanPreferencesKey("notif_sound")
    val NOTIF_VIB             = booleanPreferencesKey("notif_vibration")
    val NOTIF_LOCK            = booleanPreferencesKey("notif_lock_screen")
    val READ_RECEIPTS         = booleanPreferencesKey("read_receipts")
    val TYPING                = booleanPreferencesKey("typing_indicators")
    val LAST_SEEN             = booleanPreferencesKey("last_seen_visible")
    val PROFILE_PHOTO_VISIBLE = booleanPreferencesKey("profile_photo_visible")
    val STATUS_VISIBLE        = booleanPreferencesKey("status_visible")
    val PATTERN_DETECTION     = booleanPreferencesKey("pattern_detection")
    val DECOY_VOLUME         = stringPreferencesKey("decoy_traffic_volume")
    val AUTO_REVOKE_DAYS     = intPreferencesKey("auto_revoke_days")
    val ONBOARDING_COMPLETED = booleanPreferencesKey("onboarding_completed")
    }

    companion object {
        private const val TAG = "UserPreferencesRepo"
    }
}

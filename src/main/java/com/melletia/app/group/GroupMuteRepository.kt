/*
 * Stores mute state per group in a Preferences DataStore, using two keys per group: a conversation
 * id and an expiry. muteGroup writes both keys in one edit and unmuteGroup removes both, so the
 * two keys normally exist together. observeMuteState reads one group's expiry.
 * observeMutedGroupIds and isConversationMuted scan every key by prefix and suffix and drop
 * expired entries using the current clock. Read errors are replaced with empty preferences, so a
 * failed read looks like no group is muted.
 */
package com.melletia.app.group

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate yields one DataStore instance for this file name across the process,
 * which DataStore requires.
 */
private val Context.groupMuteDataStore: DataStore<Preferences> by preferencesDataStore(name = "melletia_group_mute")

/**
 * Persiste os estados de silenciamento por grupo usando DataStore Preferences.
 *
 * Chaves usadas por grupo (groupId):
 * - "mute_<groupId>_conversationId" (String) — ID da conversa associada ao grupo
 * - "mute_<groupId>_expiresAt"      (Long)   — epoch ms de expiração; 0 = permanente
 *
 * A ausência da chave "_expiresAt" significa que o grupo não está silenciado.
 */
@Singleton
class GroupMuteRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
) {
    private val store: DataStore<Preferences> = context.groupMuteDataStore

    // ── Leitura reativa de um grupo específico ─────────────────────────────────

    fun observeMuteState(groupId: String): Flow<GroupMuteState> =
        store.data
            .catch { emit(androidx.datastore.preferences.core.emptyPreferences()) }
            .map { prefs ->
                val expiresAt = prefs[expiresAtKey(groupId)]
                // Only the presence of the expiry key marks a group muted. The clock is not
                // checked here, so an expired entry still reports muted=true until callers apply
                // isEffectivelyMuted.
                if (expiresAt == null) {
                    GroupMuteState(muted = false)
                } else {
                    GroupMuteState(muted = true, expiresAt = expiresAt)
                }
            }

    // ── Silenciar / Desilenciar ────────────────────────────────────────────────

    suspend fun muteGroup(groupId: String, conversationId: String, duration: MuteDuration) {
        // A zero duration stores the permanent marker 0; otherwise the absolute epoch ms is
        // stored, for example now 1,000,000 plus 3,600,000 gives 4,600,000.
        val expiresAt = if (duration.durationMs == 0L) 0L
                        else System.currentTimeMillis() + duration.durationMs

        // Both keys go in a single edit, which DataStore applies atomically, so the conversation
        // lookup finds the expiry written alongside it.
        store.edit { prefs ->
            prefs[conversationIdKey(groupId)] = conversationId
            prefs[expiresAtKey(groupId)] = expiresAt
        }
        Log.d(TAG, "Grupo $groupId silenciado (expiresAt=$expiresAt)")
    }

    // Removing keys that are absent changes nothing, so unmuting a group that is not muted only
    // logs.
    suspend fun unmuteGroup(groupId: String) {
        store.edit { prefs ->
            prefs.remove(conversationIdKey(groupId))
            prefs.remove(expiresAtKey(groupId))
        }
        Log.d(TAG, "Grupo $groupId com notificações reactivadas")
    }

    // ── Consultas auxiliares ───────────────────────────────────────────────────

    fun observeMutedGroupIds(): Flow<Set<String>> =
        store.data
            .catch { emit(androidx.datastore.preferences.core.emptyPreferences()) }
            .map { prefs ->
                val now = System.currentTimeMillis()
                // Conversation-id keys are excluded by the suffix check, and a key such as
                // mute_g1_expiresAt yields the group id g1.
                prefs.asMap()
                    .filter { (key, _) ->
                        key.name.startsWith(PREFIX) && key.name.endsWith(SUFFIX_EXPIRES)
                    }
                    .mapNotNull { (key, value) ->
                        val groupId = key.name
                            .removePrefix(PREFIX)
                            .removeSuffix(SUFFIX_EXPIRES)
                        // A value that is not a Long is skipped instead of failing the whole flow.
                        val expiresAt = value as? Long ?: return@mapNotNull null
                        // Expiry is judged against the time of each emission only. The set is
                        // recomputed when the store changes, not when an expiry time passes.
                        if (expiresAt == 0L || now < expiresAt) groupId else null
                    }
                    .toSet()
            }

    // Snapshot único do DataStore via Flow.first()
    suspend fun isConversationMuted(conversationId: String): Boolean {
        // first() takes one snapshot and stops collecting; a read error yields empty preferences
        // and therefore false.
        val prefs = store.data
            .catch { emit(androidx.datastore.preferences.core.emptyPreferences()) }
            .first()
        val now = System.currentTimeMillis()
        // Several groups may point at the same conversation id; true is returned as soon as any
        // one of them is still in effect.
        return prefs.asMap().any { (key, value) ->
            if (!key.name.startsWith(PREFIX) || !key.name.endsWith(SUFFIX_CONV_ID)) return@any false
            val storedConvId = value as? String ?: return@any false
            if (storedConvId != conversationId) return@any false
            // Recovers the group id from the key, for example mute_g1_conversationId gives g1, and
            // then looks up that group's expiry. A missing expiry counts as not muted.
            val groupId   = key.name.removePrefix(PREFIX).removeSuffix(SUFFIX_CONV_ID)
            val expiresAt = prefs[expiresAtKey(groupId)] ?: return@any false
            expiresAt == 0L || now < expiresAt
        }
    }

    // ── Chaves tipadas ─────────────────────────────────────────────────────────

    private fun conversationIdKey(groupId: String) =
        stringPreferencesKey("${PREFIX}${groupId}${SUFFIX_CONV_ID}")

    private fun expiresAtKey(groupId: String) =
        longPreferencesKey("${PREFIX}${groupId}${SUFFIX_EXPIRES}")

    // Stored key names are built as PREFIX + groupId + suffix, so changing these strings leaves
    // existing entries unreadable.
    private companion object {
        const val TAG              = "GroupMuteRepository"
        const val PREFIX           = "mute_"
        const val SUFFIX_CONV_ID   = "_conversationId"
        const val SUFFIX_EXPIRES   = "_expiresAt"
    }
}

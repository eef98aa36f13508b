package com.melletia.app.group

import android.util.Log
import com.melletia.app.crypto.signal.SignalSessionManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Implementação de [GroupSenderKeyHook] sobre Sender Keys do Signal.
 * Delega em [SignalSessionManager] para garantir a sender key local, cifrar
 * payloads e importar distribuições de outros membros.
 *
 * Os erros ao importar distribuições são absorvidos — uma falha cripto não
 * deve bloquear o fluxo de sincronização de envelopes. Uma falha ao cifrar é
 * propagada ao chamador.
 */
@Singleton
class SignalGroupSenderKeyHook @Inject constructor(
    private val sessionManager: SignalSessionManager,
) : GroupSenderKeyHook {

    override suspend fun onSenderKeyReceived(
        groupId: String,
        payload: String,
        senderUserId: String?,
    ) {
        // A new sender key for the group: the cached one is stale, the next send or decrypt fetches it again
        sessionManager.invalidateGroupKey(groupId)
        // Without a sender id the distribution cannot be attributed, so blank input is dropped
        // before reaching the session manager.
        if (payload.isBlank() || senderUserId.isNullOrBlank()) {
            Log.d(TAG, "Ignorado onSenderKeyReceived($groupId): sem senderUserId ou payload vazio")
            return
        }
        runCatching {
            sessionManager.processGroupDistribution(groupId, senderUserId, payload)
        }.onFailure {
            Log.w(TAG, "Falha a processar distribution de $senderUserId para $groupId", it)
        }
    }

    /**
     * Any failure from ensureGroupSenderKey reaches the caller; unlike imports, nothing is caught
     * here.
     */
    override suspend fun ensureLocalDistribution(groupId: String): String {
        return sessionManager.ensureGroupSenderKey(groupId)
    }

    /**
     * runCatching only adds a log line; the original throwable is rethrown unchanged.
     */
    override suspend fun encryptForGroup(groupId: String, plaintext: String): String {
        return runCatching {
            sessionManager.encryptGroup(groupId, plaintext)
        }.getOrElse {
            Log.w(TAG, "Falha a cifrar grupo $groupId", it)
            throw it
        }
    }

    companion object {
        private const val TAG = "SignalGroupHook"
    }
}

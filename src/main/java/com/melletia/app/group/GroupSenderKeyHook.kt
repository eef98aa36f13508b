package com.melletia.app.group

/**
 * Hook para o tratamento de Sender Keys de grupo, genérico quanto ao
 * provider cripto em uso.
 */
interface GroupSenderKeyHook {
    /**
     * Processa um payload de distribuição recebido de outro membro.
     */
    suspend fun onSenderKeyReceived(
        groupId: String,
        payload: String,
        senderUserId: String? = null,
    )

    /**
     * Garante que o sender actual tem estado de distribuição local pronto
     * para o grupo e devolve-o.
     */
    suspend fun ensureLocalDistribution(groupId: String): String

    /**
     * Cifra um plaintext para envio no grupo.
     */
    suspend fun encryptForGroup(groupId: String, plaintext: String): String
}

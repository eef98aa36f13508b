/*
 * Wraps each group call on GroupApi in a suspend function that returns a Kotlin Result. Non-2xx
 * responses, missing bodies and thrown exceptions all become failures, and most failure messages
 * carry the HTTP code. Successful DTOs are mapped to domain types through fromDto or built field
 * by field. Sender-key handling goes through GroupSenderKeyHook: fetching installs the server's
 * current key, and removeMember chains into rotateSenderKey, so a removal reports success only if
 * rotation also succeeds. The only state is the injected api and hook, so calls need no particular
 * order.
 */
package com.melletia.app.group

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Every method except fetchAndInstallSenderKey is open and can be overridden.
 */
@Singleton
open class GroupRepository @Inject constructor(
    private val api: GroupApi,
    private val senderKeyHook: GroupSenderKeyHook,
) {

    open suspend fun createGroup(
        name: String,
        description: String?,
        memberIds: List<String>,
        isPrivate: Boolean = true,
    ): Result<Group> {
        // error() throws IllegalStateException, which runCatching turns into Result.failure with
        // that message, so callers get a failed Result instead of an exception.
        return runCatching {
            val response = api.createGroup(
                CreateGroupRequest(
                    name = name,
                    description = description,
                    memberIds = memberIds,
                    isPrivate = isPrivate,
                ),
            )
            if (response.isSuccessful) {
                // A 2xx response with a null body or a null group field is a failure here, not a
                // null result.
                response.body()?.group?.let { Group.fromDto(it) }
                    ?: error("Resposta vazia do servidor")
            } else {
                error("Falha a criar grupo (HTTP ${response.code()})")
            }
        }
    }

    open suspend fun listGroups(): Result<List<Group>> {
        return runCatching {
            val response = api.listGroups()
            // Unlike createGroup, a null body or null groups list on success yields an empty list
            // rather than a failure.
            if (response.isSuccessful) {
                (response.body()?.groups ?: emptyList()).map { Group.fromDto(it) }
            } else {
                error("Falha a carregar grupos (HTTP ${response.code()})")
            }
        }
    }

    open suspend fun getGroup(groupId: String): Result<Group> {
        return runCatching {
            val response = api.getGroup(groupId)
            if (response.isSuccessful) {
                response.body()?.group?.let { Group.fromDto(it) }
                    ?: error("Resposta vazia do servidor")
            } else {
                error("Grupo nao encontrado (HTTP ${response.code()})")
            }
        }
    }

    /**
     * Every field defaults to null, so callers pass only what they change; values go into
     * UpdateGroupRequest exactly as given.
     */
    open suspend fun updateGroup(
        groupId: String,
        name: String? = null,
        description: String? = null,
        avatarUrl: String? = null,
        isPrivate: Boolean? = null,
        publicEnabled: Boolean? = null,
        publicMuted: Boolean? = null,
    ): Result<Group> {
        return runCatching {
            val response = api.updateGroup(
                groupId,
                UpdateGroupRequest(
                    name = name,
                    description = description,
                    avatarUrl = avatarUrl,
                    isPrivate = isPrivate,
                    publicEnabled = publicEnabled,
                    publicMuted = publicMuted,
                ),
            )
            if (response.isSuccessful) {
                response.body()?.group?.let { Group.fromDto(it) }
                    ?: error("Resposta vazia do servidor")
            } else {
                error("Falha a atualizar grupo (HTTP ${response.code()})")
            }
        }
    }

    open suspend fun deleteGroup(groupId: String): Result<Unit> {
        return runCatching {
            val response = api.deleteGroup(groupId)
            // Only the status matters here; any response body is ignored.
            if (!response.isSuccessful) {
                error("Falha a apagar grupo (HTTP ${response.code()})")
            }
        }
    }

    open suspend fun leaveGroup(groupId: String): Result<Unit> {
        return runCatching {
            val response = api.leaveGroup(groupId)
            if (!response.isSuccessful) {
                error("Falha a sair do grupo (HTTP ${response.code()})")
            }
        }
    }

    open suspend fun listMembers(groupId: String): Result<List<GroupMember>> {
        return runCatching {
            val response = api.listMembers(groupId)
            if (response.isSuccessful) {
                (response.body()?.members ?: emptyList()).map { GroupMember.fromDto(it) }
            } else {
                error("Falha a carregar membros (HTTP ${response.code()})")
            }
        }
    }

    open suspend fun addMembers(groupId: String, userIds: List<String>): Result<Unit> {
        return runCatching {
            val response = api.addMembers(groupId, AddGroupMembersRequest(userIds = userIds))
            if (!response.isSuccessful) {
                error("Falha a adicionar membros (HTTP ${response.code()})")
            }
        }
    }

    open suspend fun removeMember(groupId: String, userId: String): Result<Unit> {
        return runCatching {
            // If the removal itself fails, error() throws before rotation, so no key is rotated.
            // If the removal succeeds but rotation fails, getOrThrow rethrows inside runCatching,
            // and the whole call fails even though the member was already removed on the server.
            val response = api.removeMember(groupId, userId)
            if (!response.isSuccessful) {
                error("Falha a remover membro (HTTP ${response.code()})")
            }
            // Rodar sender-key depois de remover membro; uma falha na rotacao e propagada.
            rotateSenderKey(groupId).getOrThrow()
        }
    }

    open suspend fun updateRole(groupId: String, userId: String, role: GroupRole): Result<Unit> {
        return runCatching {
            // OWNER fails before any network call is made; ADMIN and MEMBER map to the lowercase
            // strings sent in the request.
            val roleString = when (role) {
                GroupRole.OWNER -> error("Nao e possivel atribuir OWNER via API")
                GroupRole.ADMIN -> "admin"
                GroupRole.MEMBER -> "member"
            }
            val response = api.updateRole(
                groupId,
                userId,
                UpdateGroupRoleRequest(role = roleString),
            )
            if (!response.isSuccessful) {
                error("Falha a atualizar papel (HTTP ${response.code()})")
            }
        }
    }

    /**
     * Obtem a sender-key atual do servidor e entrega-a ao senderKeyHook.
     */
    suspend fun fetchAndInstallSenderKey(groupId: String): Result<Unit> {
        return runCatching {
            val response = api.getSenderKey(groupId)
            if (response.isSuccessful) {
                // A successful response with no body is a failure here, whereas rotateSenderKey
                // tolerates an empty body.
                val body = response.body() ?: error("Sender-key vazia")
                // The hook receives the group id and the server's key; the third argument is
                // always null in this class.
                senderKeyHook.onSenderKeyReceived(groupId, body.senderKey, null)
            } else {
                error("Falha a obter sender-key (HTTP ${response.code()})")
            }
        }
    }

    /**
     * Roda a sender-key deste grupo no servidor e entrega a nova chave ao
     * senderKeyHook. Usado depois de remover um membro.
     */
    open suspend fun rotateSenderKey(groupId: String): Result<Unit> {
        return runCatching {
            // Primeiro garantir distribuicao local; falhas aqui sao ignoradas.
            runCatching { senderKeyHook.ensureLocalDistribution(groupId) }

            val response = api.rotateSenderKey(groupId)
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx response with a null body counts as success, but no key reaches the hook
                // in that case.
                if (body != null) {
                    senderKeyHook.onSenderKeyReceived(groupId, body.senderKey, null)
                }
            } else {
                error("Falha a rodar sender-key (HTTP ${response.code()})")
            }
        }
    }

    open suspend fun createInviteLink(groupId: String): Result<GroupInviteLink> {
        return runCatching {
            val response = api.createInviteLink(groupId)
            if (response.isSuccessful) {
                val body = response.body() ?: error("Resposta vazia do servidor")
                // The link is built straight from the response body's token, url and expiresAt,
                // with no fromDto mapping.
                GroupInviteLink(
                    token = body.token,
                    url = body.url,
                    expiresAt = body.expiresAt,
                )
            } else {
                error("Falha a gerar link de convite (HTTP ${response.code()})")
            }
        }
    }

    open suspend fun getInvitePreview(token: String): Result<GroupInvitePreview> {
        return runCatching {
            val response = api.getPublicInvite(token)
            if (response.isSuccessful) {
                val body = response.body() ?: error("Resposta vazia do servidor")
                GroupInvitePreview(
                    groupId = body.groupId,
                    name = (body.name ?: "").ifBlank { "Grupo" },
                    description = body.description,
                    avatarUrl = body.avatarUrl,
                    memberCount = body.memberCount,
                    ownerName = body.ownerName,
                    expiresAt = body.expiresAt,
                )
            } else {
                // 404 and 410 get dedicated messages without the code; any other status, such as
                // 500, yields the generic message with the code.
                when (response.code()) {
                    404 -> error("Convite invalido ou expirado")
                    410 -> error("Convite expirado")
                    else -> error("Falha a carregar convite (HTTP ${response.code()})")
                }
            }
        }
    }

    open suspend fun acceptInvite(token: String): Result<String> {
        return runCatching {
            val response = api.acceptInvite(GroupInviteAcceptRequest(token))
            if (response.isSuccessful) {
                // On success the result is the group id the server resolved from the token; a
                // missing body or id is a failure.
                response.body()?.resolvedGroupId
                    ?: error("Resposta vazia do servidor")
            } else {
                // 409 is the only extra status here compared with getInvitePreview, and it reports
                // that the user is already a member.
                when (response.code()) {
                    404 -> error("Convite invalido ou expirado")
                    409 -> error("Ja es membro deste grupo")
                    410 -> error("Convite expirado")
                    else -> error("Falha a entrar no grupo (HTTP ${response.code()})")
                }
            }
        }
    }
}

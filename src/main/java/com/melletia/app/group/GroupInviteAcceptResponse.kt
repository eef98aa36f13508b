package com.melletia.app.group

import com.google.gson.annotations.SerializedName

/**
 * Every field may be absent; resolvedGroupId is null when neither id arrives.
 */
data class GroupInviteAcceptResponse(
    @SerializedName("group_id") val groupId: String? = null,
    val group: GroupDto? = null,
    @SerializedName("conversation_id") val conversationId: String? = null
) {
    // Prefers the id of the embedded group, falling back to group_id
    val resolvedGroupId: String? get() = group?.id ?: groupId
}

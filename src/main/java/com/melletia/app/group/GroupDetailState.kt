/*
 * Immutable group detail snapshot; defaults describe idle state with no data.
 */
package com.melletia.app.group

data class GroupDetailState(
    val loading: Boolean = false,
    val group: Group? = null,
    val members: List<GroupMember> = emptyList(),
    val error: String? = null
)

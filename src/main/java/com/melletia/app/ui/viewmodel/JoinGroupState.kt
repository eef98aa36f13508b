/*
 * States of joining a group by invite: loading, a preview of the invite, the joined group id, or
 * an error message.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.group.GroupInvitePreview

sealed interface JoinGroupState {
    data object Loading : JoinGroupState

    data class Preview(val info: GroupInvitePreview) : JoinGroupState

    data class Joined(val groupId: String) : JoinGroupState

    data class Error(val message: String) : JoinGroupState
}

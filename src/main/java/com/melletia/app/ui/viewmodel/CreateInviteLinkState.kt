/*
 * States for generating a group invite link: idle, in progress, done with the link, or failed with
 * a message.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.group.GroupInviteLink

sealed interface CreateInviteLinkState {
    data object Idle : CreateInviteLinkState
    data object Generating : CreateInviteLinkState
    data class Ready(val link: GroupInviteLink) : CreateInviteLinkState
    data class Error(val message: String) : CreateInviteLinkState
}

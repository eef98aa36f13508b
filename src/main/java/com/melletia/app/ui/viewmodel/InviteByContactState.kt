/*
 * States of an invite-by-contact search; NotFound keeps the query plus an invite URL to share
 * instead, and Added carries a label.
 */
package com.melletia.app.ui.viewmodel

sealed class InviteByContactState {
    data object Idle : InviteByContactState()
    data object Searching : InviteByContactState()
    data class Added(val label: String) : InviteByContactState()
    data class NotFound(val query: String, val inviteUrl: String) : InviteByContactState()
    data class Error(val message: String) : InviteByContactState()
}

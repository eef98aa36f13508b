package com.melletia.app.group

data class GroupInviteAcceptRequest(val token: String)

package com.melletia.app.group

/** Wire shape of `{"group": GroupDto}`. */
data class GroupResponse(val group: GroupDto)

/*
 * Gson body holding the member rows that GroupMember.fromDto converts.
 */
package com.melletia.app.group

data class GroupMembersResponse(val members: List<GroupMemberDto>)

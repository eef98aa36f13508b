/*
 * Wraps a list of GroupDto under the single property groups.
 */
package com.melletia.app.group

data class GroupsResponse(val groups: List<GroupDto>)

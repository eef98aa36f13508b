/*
 * Holds the role as a plain String rather than a GroupRole value.
 */
package com.melletia.app.group

data class UpdateGroupRoleRequest(
    val role: String,
)

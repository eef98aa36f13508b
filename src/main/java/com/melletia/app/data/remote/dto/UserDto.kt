/*
 * Describes a user account: id and username are required, and isAdmin is false unless set.
 */
package com.melletia.app.data.remote.dto

data class UserDto(
    val id: String,
    val username: String,
    val email: String? = null,
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val isAdmin: Boolean = false,
)

/*
 * Plain user profile; displayName and avatarUrl may be null, isAdmin defaults false.
 */
package com.melletia.app.domain.model

data class User(
    val id: String,
    val username: String,
    val email: String,
    val displayName: String?,
    val avatarUrl: String?,
    val isAdmin: Boolean = false
)

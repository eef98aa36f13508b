/*
 * Wraps the single user object returned under a user key.
 */
package com.melletia.app.data.remote.dto

data class CurrentUserResponse(val user: UserDto)

/*
 * Wraps user search results, with the users list declared non-null, unlike the receipt list.
 */
package com.melletia.app.data.remote.dto

data class SearchUsersResponse(
    val users: List<SearchUserDto>
)

/*
 * Wraps the preferences DTO under a single preferences key in the JSON body.
 */
package com.melletia.app.data.remote.dto

data class UserPreferencesResponse(
    val preferences: UserPreferencesDto
)

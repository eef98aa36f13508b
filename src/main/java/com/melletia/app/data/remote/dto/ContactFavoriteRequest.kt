/*
 * Carries one Boolean, serialized under the JSON key favorite.
 */
package com.melletia.app.data.remote.dto

data class ContactFavoriteRequest(
    val favorite: Boolean
)

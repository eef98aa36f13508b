/*
 * Request body for creating a suggestion; Gson writes each field under the JSON key of the same
 * name.
 */
package com.melletia.app.suggestions

import com.google.gson.annotations.SerializedName

data class CreateSuggestionRequest(
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("category") val category: String,
)

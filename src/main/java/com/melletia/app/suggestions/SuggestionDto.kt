/*
 * Gson model of one suggestion as returned by the API, including vote tallies, the caller's own
 * vote and a status string. The constructor defaults set vote counts to zero and status to "open",
 * and leave the author, own vote and creation time null.
 */
package com.melletia.app.suggestions

import com.google.gson.annotations.SerializedName

data class SuggestionDto(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("category") val category: String,
    @SerializedName("authorId") val authorId: String? = null,
    @SerializedName("authorName") val authorName: String? = null,
    @SerializedName("votesUp") val votesUp: Int = 0,
    @SerializedName("votesDown") val votesDown: Int = 0,
    @SerializedName("myVote") val myVote: String? = null,
    @SerializedName("status") val status: String = "open",
    @SerializedName("createdAt") val createdAt: String? = null,
)

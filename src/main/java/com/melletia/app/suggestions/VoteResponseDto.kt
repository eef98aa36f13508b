/*
 * Updated counts and current vote from a vote call, which applyVoteLocally copies onto the
 * matching suggestion.
 */
package com.melletia.app.suggestions

import com.google.gson.annotations.SerializedName

data class VoteResponseDto(
    @SerializedName("votesUp")   val votesUp:   Int = 0,
    @SerializedName("votesDown") val votesDown: Int = 0,
    @SerializedName("myVote")    val myVote:    String? = null
)

/*
 * Wraps the ids of users to invite, which Gson writes under the key user_ids.
 */
package com.melletia.app.conference

import com.google.gson.annotations.SerializedName

data class InviteRequest(
    @SerializedName("user_ids") val userIds: List<String>,
)

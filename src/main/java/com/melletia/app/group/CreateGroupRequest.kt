/*
 * Group creation body: Gson sends snake_case keys, and groups default to private with no members.
 */
package com.melletia.app.group

import com.google.gson.annotations.SerializedName

data class CreateGroupRequest(
    val name: String,
    val description: String? = null,
    @SerializedName("member_ids") val memberIds: List<String> = emptyList(),
    @SerializedName("is_private") val isPrivate: Boolean = true,
)

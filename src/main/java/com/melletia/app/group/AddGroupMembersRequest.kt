/*
 * Body for adding group members; Gson writes userIds under the user_ids key.
 */
package com.melletia.app.group

import com.google.gson.annotations.SerializedName

data class AddGroupMembersRequest(@SerializedName("user_ids") val userIds: List<String>)

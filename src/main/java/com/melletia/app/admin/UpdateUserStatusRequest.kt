/*
 * Request body with one required status string, sent under the JSON key status.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class UpdateUserStatusRequest(
    @SerializedName("status") val status: String
)

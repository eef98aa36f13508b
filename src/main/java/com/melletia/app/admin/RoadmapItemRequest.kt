/*
 * Carries a roadmap entry to send as JSON. Unlike the read form, it has no id and always includes
 * a status.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class RoadmapItemRequest(
    @SerializedName("title")       val title: String,
    @SerializedName("status")      val status: String,
    @SerializedName("order")       val order: Int = 0,
    @SerializedName("description") val description: String? = null,
)

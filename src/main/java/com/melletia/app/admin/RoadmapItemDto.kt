/*
 * Holds one roadmap entry read from JSON with Gson. Each property maps to the key named in its
 * annotation, and only id and title have no default.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class RoadmapItemDto(
    @SerializedName("id")          val id: String,
    @SerializedName("title")       val title: String,
    @SerializedName("status")      val status: String? = null,
    @SerializedName("order")       val order: Int = 0,
    @SerializedName("description") val description: String? = null,
)

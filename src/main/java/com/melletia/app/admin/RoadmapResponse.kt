/*
 * Wraps roadmap entries under the key items, and stays an empty list when the key is absent.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class RoadmapResponse(
    @SerializedName("items") val items: List<RoadmapItemDto> = emptyList(),
)

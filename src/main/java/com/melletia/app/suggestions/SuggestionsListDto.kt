package com.melletia.app.suggestions

import com.google.gson.annotations.SerializedName

// ─── DTOs ─────────────────────────────────────────────────────────────────────

/** Lista de sugestões devolvida pelo backend, com o total. */
data class SuggestionsListDto(
    @SerializedName("suggestions") val suggestions: List<SuggestionDto> = emptyList(),
    @SerializedName("total")       val total: Int = 0,
)

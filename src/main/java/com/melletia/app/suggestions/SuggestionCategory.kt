/*
 * Suggestion categories, each pairing the value sent to the API with a Portuguese display label.
 */
package com.melletia.app.suggestions

enum class SuggestionCategory(val apiValue: String, val label: String) {
    FEATURE("feature", "Funcionalidade"),
    IMPROVEMENT("improvement", "Melhoria"),
    BUG("bug", "Correção"),
    OTHER("other", "Outro"),
}

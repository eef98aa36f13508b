/*
 * Sort orders for the suggestion list, each pairing its API value with a display label.
 */
package com.melletia.app.suggestions

enum class SuggestionSort(val apiValue: String, val label: String) {
    VOTES("votes", "Votos"),
    DATE("date", "Data"),
}

/*
 * One manual section; bullets default to empty and tip to null.
 */
package com.melletia.app.ui.screens.manual

data class ManualSection(
    val id: String,
    val title: String,
    val paragraphs: List<String>,
    val bullets: List<String> = emptyList(),
    val tip: String? = null
)

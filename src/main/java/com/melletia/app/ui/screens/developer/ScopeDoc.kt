/*
 * Pairs a scope name with its description text.
 */
package com.melletia.app.ui.screens.developer

internal data class ScopeDoc(
    val scope: String,
    val description: String,
)

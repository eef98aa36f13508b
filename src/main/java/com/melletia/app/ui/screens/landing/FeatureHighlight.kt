/*
 * Bundles an icon, title and description for one feature highlight.
 */
package com.melletia.app.ui.screens.landing

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private, so visible only inside this file.
 */
private data class FeatureHighlight(
    val icon: ImageVector,
    val title: String,
    val description: String,
)

/*
 * Groups a vector icon, title and description for one onboarding page.
 */
package com.melletia.app.ui.screens.onboarding

import androidx.compose.ui.graphics.vector.ImageVector

data class OnboardingPage(
    val icon: ImageVector,
    val title: String,
    val description: String
)

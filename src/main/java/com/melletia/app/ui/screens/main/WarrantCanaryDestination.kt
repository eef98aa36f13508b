/*
 * Renders the warrant canary screen inside the shared SubScreen frame titled "Warrant canary", and
 * returns to the previous destination by popping the navigation back stack on back.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.canary.WarrantCanaryScreen

internal class WarrantCanaryDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The frame's content value is passed unchanged to the canary screen.
        SubScreen(
            title    = "Warrant canary",
            onBack   = { nav.popBackStack() },
            content  = { WarrantCanaryScreen(it) }
        ) }
}

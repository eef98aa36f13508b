/*
 * Renders the debug log screen inside the shared SubScreen frame titled "Registos de depuração",
 * and returns to the previous entry by popping the navigation back stack on back.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.settings.DebugLogsScreen

internal class DebugLogsDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        SubScreen(
            title    = "Registos de depuração",
            onBack   = { nav.popBackStack() },
            content  = { DebugLogsScreen(it) }
        ) }
}

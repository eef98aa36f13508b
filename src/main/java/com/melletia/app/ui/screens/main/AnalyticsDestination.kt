package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Popping instead of navigating to a fixed route keeps back correct, whichever screen opened this.
 */
class AnalyticsDestination(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SubScreen("Analítica", { nav.popBackStack() }) { Text("[analytics] Em breve neste ecrã.") }
    }
}

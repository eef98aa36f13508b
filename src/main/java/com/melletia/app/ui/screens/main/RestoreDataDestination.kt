/*
 * Hosts the data restore screen inside a titled SubScreen, popping this entry when back is
 * pressed.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.backup.RestoreScreen

internal class RestoreDataDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // RestoreScreen receives no callback, so only the SubScreen back action uses the
        // navigation controller.
        SubScreen(title = "Restaurar dados", onBack = { nav.popBackStack() }) { _ ->
            RestoreScreen()
        }
    }
}

/*
 * Hosts the paranoid mode screen inside a titled SubScreen, popping this entry when back is
 * pressed.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.paranoid.ParanoidScreen

internal class ParanoidModeDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // ParanoidScreen is given no callback, so the navigation controller is used only by the
        // back action.
        SubScreen(title = "Modo paranoid", onBack = { nav.popBackStack() }) { _ ->
            ParanoidScreen()
        }
    }
}

/*
 * Renders the manual screen inside the shared SubScreen frame titled "Manual", and pops the
 * navigation back stack when the frame's back action fires.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.manual.ManualScreen

internal class ManualDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        SubScreen(
            title    = "Manual",
            onBack   = { nav.popBackStack() },
            content  = { ManualScreen(it) }
        ) }
}

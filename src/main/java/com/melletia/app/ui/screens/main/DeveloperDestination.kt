/*
 * Places the developer screen inside SubScreen with an untranslated title and a back action that
 * pops one entry off the controller's stack.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.developer.DeveloperScreen

class DeveloperDestination(private val nav: NavHostController) {
    /**
     * The scope and back stack entry are accepted so the call shape matches a Navigation Compose
     * destination.
     */
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SubScreen("Developer", { nav.popBackStack() }) { DeveloperScreen(it) }
    }
}

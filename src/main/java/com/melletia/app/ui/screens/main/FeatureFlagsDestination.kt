/*
 * Shows the feature flags admin screen in SubScreen, titled with a fixed English string, with a
 * back action that pops the navigation back stack.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.admin.AdminFeatureFlagsScreen

class FeatureFlagsDestination(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The title is a literal, so it does not change with the device locale.
        SubScreen("Feature flags", { nav.popBackStack() }) { AdminFeatureFlagsScreen(it) }
    }
}

/*
 * Shows the admin analytics screen inside SubScreen under a fixed title, with a back action that
 * pops the navigation back stack.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.admin.AdminAnalyticsScreen

class AnalyticsDestination(private val nav: NavHostController) {
    /**
     * Being an operator, an instance is called like a function with the scope and entry.
     */
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SubScreen("Analítica", { nav.popBackStack() }) { AdminAnalyticsScreen(it) }
    }
}

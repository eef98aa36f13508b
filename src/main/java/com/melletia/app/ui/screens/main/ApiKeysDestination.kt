/*
 * Renders the API keys screen inside the shared SubScreen frame titled "Chaves API", and pops the
 * navigation back stack when the frame's back action fires.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.developer.ApiKeysScreen

internal class ApiKeysDestination(private val nav: NavHostController) {
    /**
     * As an operator, the instance can be called directly with a scope and back-stack entry.
     */
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Whatever value SubScreen hands to its content lambda is forwarded unchanged to the log
        // screen.
        SubScreen(
            title    = "Chaves API",
            onBack   = { nav.popBackStack() },
            content  = { ApiKeysScreen(it) }
        ) }
}

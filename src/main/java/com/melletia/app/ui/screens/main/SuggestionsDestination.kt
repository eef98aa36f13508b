/*
 * Renders the suggestions screen inside the shared SubScreen frame titled "Sugestões", and leaves
 * the screen by popping the navigation back stack when back is triggered.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.suggestions.SuggestionsScreen

internal class SuggestionsDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // SubScreen supplies the value that the content lambda passes straight into the
        // suggestions screen.
        SubScreen(
            title    = "Sugestões",
            onBack   = { nav.popBackStack() },
            content  = { SuggestionsScreen(it) }
        ) }
}

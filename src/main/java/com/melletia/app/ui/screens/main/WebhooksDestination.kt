/*
 * Renders the webhooks screen inside the shared SubScreen frame titled "Webhooks", and pops the
 * navigation back stack when the frame's back action fires.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.developer.WebhooksScreen

internal class WebhooksDestination(private val nav: NavHostController) {
    /**
     * As an operator, the instance can be called directly with a scope and back-stack entry.
     */
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        SubScreen(
            title    = "Webhooks",
            onBack   = { nav.popBackStack() },
            content  = { WebhooksScreen(it) }
        ) }
}

/*
 * Shows the two-factor disable screen directly, with no SubScreen wrapper; the screen takes its
 * own back callback.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.auth.TwoFactorDisableScreen

internal class TwoFactorDisableDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Both cancelling and a successful disable pop this entry, returning to the route below
        // it.
        TwoFactorDisableScreen(
            onBack = { nav.popBackStack() },
            onDisabled = { nav.popBackStack() },
        )
    }
}

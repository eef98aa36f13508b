/*
 * Shows the account deletion screen directly, without the SubScreen frame. Both cancelling and a
 * finished deletion pop one entry off the navigation back stack.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.settings.DeleteAccountScreen

internal class DeleteAccountDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both callbacks lead to the same entry, the one below this destination.
        DeleteAccountScreen(
            onBack                  = { nav.popBackStack() },
            onAccountDeleted        = { nav.popBackStack() }
        )
    }
}

/*
 * Shows the call detail screen for one back-stack entry, passing it the entry's call id and
 * popping the back stack when it asks to go back.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.melletia.app.ui.screens.calls.CallDetailScreen

internal class CallDetailDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // With no arguments or no callId key, an empty string is passed on.
        val callId = backStackEntry.arguments?.getString("callId") ?: ""
        CallDetailScreen(
            callId = callId,
            onBack = {
                navController.popBackStack()
            },
        )
    }
}

/*
 * Shows the conference room for an entry's slug argument, with a back action that pops the stack
 * or, when nothing pops, goes to home.
 */
package com.melletia.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.conferences.ConferenceRoomScreen

internal class ConferenceRoomRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        val slug = backStackEntry.arguments?.getString("slug").orEmpty()
        ConferenceRoomScreen(
            slug,
            {
                // Fall back to home when there is nothing to pop.
                if (!navController.popBackStack()) {
                    navController.navigate("home") {
                        // Keeps home but drops entries above it; single-top avoids a duplicate
                        // home.
                        popUpTo("home") { inclusive = false }
                        launchSingleTop = true
                    }
                }
            },
        )
    }
}

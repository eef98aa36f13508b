package com.melletia.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.conferences.ConferenceJoinScreen

internal class ConferenceJoinRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // A missing "token" argument becomes an empty string, never null.
        val token = backStackEntry.arguments?.getString("token").orEmpty()
        // Because onJoin pops the join entry, Back from the room returns to whatever was below
        // the join screen.
        ConferenceJoinScreen(
            token = token,
            onBack = { navController.popBackStack() },
            onJoin = { slug ->
                navController.navigate(MelletiaDestinations.conferenceRoom(slug)) {
                    // Remove the join screen from the back stack.
                    popUpTo("conference_join/{token}") { inclusive = true }
                }
            },
        )
    }
}

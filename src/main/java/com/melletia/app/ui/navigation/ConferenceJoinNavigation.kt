package com.melletia.app.ui.navigation

import androidx.navigation.NavHostController

class ConferenceJoinNavigation(private val navController: NavHostController) {
    /** Navigate to conference join with the given token. */
    suspend operator fun invoke(token: String) {
        // launchSingleTop stops repeated joins from stacking duplicate join screens.
        navController.navigate(MelletiaDestinations.conferenceJoin(token)) { launchSingleTop = true }
    }
}

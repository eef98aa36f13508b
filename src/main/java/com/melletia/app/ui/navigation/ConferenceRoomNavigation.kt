/*
 * Opens the conference room route for a given room slug.
 */
package com.melletia.app.ui.navigation

import androidx.navigation.NavHostController

class ConferenceRoomNavigation(private val navController: NavHostController) {
    /** Navigate to a conference room. */
    suspend operator fun invoke(slug: String) {
        // launchSingleTop reuses a room entry already on top instead of stacking another.
        navController.navigate(MelletiaDestinations.conferenceRoom(slug)) { launchSingleTop = true }
    }
}

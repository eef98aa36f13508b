/*
 * Opens the active call route for a given call id.
 */
package com.melletia.app.ui.navigation

import androidx.navigation.NavHostController

class ActiveCallNavigation(private val navController: NavHostController) {
    /** Navigate to the active call screen. */
    suspend operator fun invoke(callId: String) {
        // launchSingleTop reuses an active call entry already on top rather than pushing a
        // duplicate.
        navController.navigate(MelletiaDestinations.activeCall(callId)) { launchSingleTop = true }
    }
}

/*
 * Opens the incoming call route for a given call id.
 */
package com.melletia.app.ui.navigation

import androidx.navigation.NavHostController

class IncomingCallNavigation(private val navController: NavHostController) {
    /** Navigate to incoming call screen. */
    suspend operator fun invoke(callId: String) {
        // launchSingleTop reuses an incoming call entry already on top rather than pushing a
        // duplicate.
        navController.navigate(MelletiaDestinations.incomingCall(callId)) { launchSingleTop = true }
    }
}

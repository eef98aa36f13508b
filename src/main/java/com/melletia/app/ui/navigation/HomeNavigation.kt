/*
 * Sends the user to the home route.
 */
package com.melletia.app.ui.navigation

import androidx.navigation.NavHostController

class HomeNavigation(private val navController: NavHostController) {
    /** Navigate to the home screen. */
    suspend operator fun invoke() {
        // launchSingleTop stops repeated calls from stacking several home entries.
        navController.navigate("home") { launchSingleTop = true }
    }
}

/*
 * Opens the groups route, reusing it when already on top instead of stacking a duplicate.
 */
package com.melletia.app.ui.navigation

import androidx.navigation.NavHostController

internal fun navigateToGroups(navController: NavHostController) {
    navController.navigate("groups") {
        launchSingleTop = true
    }
}

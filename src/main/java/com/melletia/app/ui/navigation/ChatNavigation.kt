package com.melletia.app.ui.navigation

import androidx.navigation.NavHostController

class ChatNavigation(private val navController: NavHostController) {
    /** Navigate to the chat screen. */
    suspend operator fun invoke(conversationId: String) {
        // launchSingleTop reuses the entry of this same chat already on top instead of stacking
        // another; another chat on top gets its own entry (a reused one keeps the old view model).
        navController.navigate(MelletiaDestinations.chat(conversationId)) {
            launchSingleTop = navController.currentBackStackEntry?.arguments?.getString("conversationId") == conversationId
        }
    }
}

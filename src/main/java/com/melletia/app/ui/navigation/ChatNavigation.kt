package com.melletia.app.ui.navigation

import androidx.navigation.NavHostController

class ChatNavigation(private val navController: NavHostController) {
    /** Navigate to the chat screen. */
    suspend operator fun invoke(conversationId: String) {
        // launchSingleTop reuses a chat entry already on top instead of stacking another.
        navController.navigate(MelletiaDestinations.chat(conversationId)) { launchSingleTop = true }
    }
}

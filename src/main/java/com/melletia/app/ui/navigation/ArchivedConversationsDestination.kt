package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.melletia.app.ui.screens.conversations.ArchivedConversationsScreen

internal class ArchivedConversationsDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Only the conversation id is passed to MelletiaDestinations.chat; the second callback
        // argument is ignored. The archive screen stays beneath the chat, so Back returns here.
        ArchivedConversationsScreen(
            onBack = {
                navController.popBackStack()
            },
            onOpenConversation = { conversationId: String, _: String ->
                navController.navigate(MelletiaDestinations.chat(conversationId))
            },
        )
    }
}

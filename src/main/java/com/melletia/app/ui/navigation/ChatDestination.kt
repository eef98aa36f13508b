package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.melletia.app.call.CallViewModel
import com.melletia.app.ui.screens.chat.ChatScreen

internal class ChatDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val conversationId = backStackEntry.arguments?.getString("conversationId") ?: ""
        // With no explicit owner, hiltViewModel scopes this CallViewModel to the chat's back-stack
        // entry: it survives recomposition and is cleared once the chat is popped.
        val deepLinkCallVm: CallViewModel = hiltViewModel()
        // Peer id, video flag and optional conversation id are forwarded to startCall unchanged.
        ChatScreen(
            onBack = {
                navController.popBackStack()
            },
            onStartCall = { peerId: String, isVideo: Boolean, convId: String? ->
                deepLinkCallVm.startCall(peerId, isVideo, convId)
            },
        )
    }
}

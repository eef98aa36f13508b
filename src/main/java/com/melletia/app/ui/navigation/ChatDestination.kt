/*
 * Shows the chat screen for a back-stack entry. Back pops the navigation stack, and call requests
 * go to the activity-wide CallViewModel instead of opening a route here.
 */
package com.melletia.app.ui.navigation

import androidx.compose.ui.platform.LocalContext
import androidx.activity.ComponentActivity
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
    /**
     * Must run inside a ComponentActivity's composition: the context is cast to ComponentActivity,
     * and any other context throws ClassCastException.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val conversationId = backStackEntry.arguments?.getString("conversationId") ?: ""
        // The activity's CallViewModel, the one MelletiaNavHost watches to open the call screens.
        val callViewModel: CallViewModel = hiltViewModel(LocalContext.current as ComponentActivity)
        // Starting a call does not navigate from here. It only hands the peer id, the video flag
        // and a possibly null conversation id to the shared view model.
        ChatScreen(
            onBack = {
                navController.popBackStack()
            },
            onStartCall = { peerId: String, isVideo: Boolean, convId: String? ->
                callViewModel.startCall(peerId, isVideo, convId)
            },
        )
    }
}

/*
 * Hosts the incoming-call screen for the route's callId with the shared CallViewModel; accepting
 * swaps this entry for the active-call route of the same id, and declining goes back.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.melletia.app.call.CallViewModel
import com.melletia.app.call.ui.IncomingCallScreen

internal class IncomingCallDestination(private val navController: NavHostController, private val callViewModel: CallViewModel) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val callId = backStackEntry.arguments?.getString("callId") ?: ""
        IncomingCallScreen(
            callId = callId,
            onAccepted = {
                navController.navigate(MelletiaDestinations.activeCall(callId)) {
                    // The inclusive pop drops the ringing screen, so Back from the call cannot
                    // return to it.
                    popUpTo("incoming-call/{callId}") { inclusive = true }
                    launchSingleTop = true
                }
            },
            onDeclined = {
                if (!navController.popBackStack()) {
                    // popBackStack returns false when nothing could be popped, so home is shown
                    // instead, clearing anything above an existing home entry.
                    navController.navigate("home") {
                        popUpTo("home") { inclusive = false }
                        launchSingleTop = true
                    }
                }
            },
            viewModel = callViewModel
        )
    }
}

/*
 * Shows the safety number screen for a peer, taking the peer id and label from the entry's
 * arguments, URL-decoding the label, and wiring back to pop the stack.
 */
package com.melletia.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.contacts.SafetyNumberScreen
import java.net.URLDecoder

internal class SafetyNumberRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        backStackEntry: NavBackStackEntry,
    ) {
        val peerUserId = backStackEntry.arguments?.getString("peerUserId").orEmpty()
        val peerLabel = backStackEntry.arguments?.getString("peerLabel").orEmpty()
        // Plus signs become spaces and percent escapes become UTF-8 characters.
        val decodedLabel = URLDecoder.decode(peerLabel, "UTF-8")
        SafetyNumberScreen(
            peerUserId = peerUserId,
            peerLabel = decodedLabel,
            onBack = { navController.popBackStack() },
        )
    }
}

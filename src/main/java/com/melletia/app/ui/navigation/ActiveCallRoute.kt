package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.call.CallViewModel
import com.melletia.app.call.ui.ActiveCallScreen

// ─────────────────────────────────────────────────────────────────────────────
// ACTIVE CALL
// ─────────────────────────────────────────────────────────────────────────────
internal class ActiveCallRoute(
    private val navController: NavHostController,
    private val callViewModel: CallViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing callId argument becomes an empty string rather than null before reaching
        // ActiveCallScreen.
        val callId = backStackEntry.arguments?.getString("callId") ?: ""
        ActiveCallScreen(
            callId = callId,
            onEnded = onEnded@{
                // Called on every composition while Ended and by the hang-up button: only the
                // first call, while this entry is still on top, leaves (later ones would pop the
                // screens under the call).
                if (navController.currentBackStackEntry != backStackEntry) return@onEnded
                // Nothing to go back to: fall back to home
                if (!navController.popBackStack()) {
                    // Reached only when nothing could be popped. If home is already on the stack,
                    // entries above it are cleared; launchSingleTop stops a second home from
                    // stacking on top.
                    navController.navigate("home") {
                        popUpTo("home") { inclusive = false }
                        launchSingleTop = true
                    }
                }
            },
            viewModel = callViewModel,
        )
    }
}

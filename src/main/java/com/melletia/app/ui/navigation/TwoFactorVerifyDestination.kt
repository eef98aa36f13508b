/*
 * Reads the temp token and email from the back stack entry and renders the two-factor verify
 * screen; success goes home, and back pops.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.auth.TwoFactorVerifyScreen

class TwoFactorVerifyDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Missing arguments fall back to empty strings rather than null.
        val tempToken = backStackEntry.arguments?.getString("tempToken") ?: ""
        val email = backStackEntry.arguments?.getString("email") ?: ""
        TwoFactorVerifyScreen(
            tempToken = tempToken,
            email = email,
            onVerified = {
                navController.navigate("home") {
                    // inclusive removes landing too, so it and every auth entry above it leave the
                    // stack.
                    popUpTo("landing") { inclusive = true }
                    launchSingleTop = true
                }
            },
            onBack = { navController.popBackStack() },
        )
    }
}

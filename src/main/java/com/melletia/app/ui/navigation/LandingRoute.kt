/*
 * Hosts the landing screen, whose two buttons push "login" or "register" above landing without
 * removing it, so back returns here.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.landing.LandingScreen

// ─────────────────────────────────────────────────────────────────────────────
// LANDING
// ─────────────────────────────────────────────────────────────────────────────
internal class LandingRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        LandingScreen(
            onLoginClick = { navController.navigate("login") },
            onRegisterClick = { navController.navigate("register") },
        )
    }
}

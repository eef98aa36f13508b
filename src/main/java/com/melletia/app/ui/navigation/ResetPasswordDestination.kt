/*
 * Renders the reset password screen as a navigation destination: finishing the reset goes to
 * login, and back pops this screen.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.auth.ResetPasswordScreen

class ResetPasswordDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // popUpTo("landing") drops the entries above landing before login is pushed, so landing
        // stays below login.
        ResetPasswordScreen(
            onResetDone = { navController.navigate("login") { popUpTo("landing") } },
            onBack = { navController.popBackStack() },
        )
    }
}

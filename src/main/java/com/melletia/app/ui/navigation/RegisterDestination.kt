/*
 * Shows the registration screen. Its three callbacks become navigation actions that move to
 * onboarding or login and trim the back stack, or simply pop it.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.melletia.app.ui.screens.auth.RegisterScreen

internal class RegisterDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        RegisterScreen(
            onRegistered = {
                navController.navigate("onboarding") {
                    // Pops up to and including landing if it is on the stack, so Back from
                    // onboarding cannot reach the sign-up screens.
                    popUpTo("landing") { inclusive = true }
                }
            },
            onNavigateToLogin = {
                navController.navigate("login") {
                    // Removes register while opening login, so Back from login does not return to
                    // it.
                    popUpTo("register") {
                        inclusive = true
                    }
                }
            },
            onBack = {
                navController.popBackStack()
            },
        )
    }
}

/*
 * Shows the login screen and maps its outcomes to navigation: two-factor opens the two-factor
 * route with the temporary token and email, register replaces login, forgot password stacks on
 * top, back pops.
 */
package com.melletia.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.auth.LoginScreen

internal class LoginRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        LoginScreen(
            onAuthenticated = {},
            onRequires2FA = { tempToken, email ->
                navController.navigate(MelletiaDestinations.twoFactor(tempToken, email))
            },
            onNavigateToRegister = {
                navController.navigate("register") {
                    // Removing login means Back from register does not return here.
                    popUpTo("login") { inclusive = true }
                }
            },
            onNavigateToForgot = {
                navController.navigate("forgot-password")
            },
            onBack = { navController.popBackStack() },
        )
    }
}

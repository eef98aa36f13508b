/*
 * Shows the forgot-password screen and maps its two callbacks onto the navigation controller: one
 * pushes the reset-password route, the other pops the stack.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.melletia.app.ui.screens.auth.ForgotPasswordScreen

internal class ForgotPasswordDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Reset-password is pushed without popUpTo, so this screen stays beneath it on the back
        // stack.
        ForgotPasswordScreen(
            onNavigateToReset = {
                navController.navigate("reset-password")
            },
            onBack = {
                navController.popBackStack()
            },
        )
    }
}

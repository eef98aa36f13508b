/*
 * Shows the contact requests screen and wires its back action to pop the navigation stack,
 * returning to whatever destination lies below it.
 */
package com.melletia.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.contacts.ContactRequestsScreen

internal class ContactRequestsRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        ContactRequestsScreen(onBack = { navController.popBackStack() })
    }
}

/*
 * Shows one group's detail, read from the entry's groupId argument, and routes its exits: back
 * pops one entry, members pushes that group's member list, and leaving unwinds the stack.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.groups.GroupDetailScreen

internal class GroupDetailRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing argument becomes an empty id, not null.
        val gid = backStackEntry.arguments?.getString("groupId") ?: ""
        GroupDetailScreen(
            groupId = gid,
            onBack = { navController.popBackStack() },
            onOpenMembers = { id -> navController.navigate(MelletiaDestinations.groupMembers(id)) },
            onLeft = {
                // Return to the groups list, or to home if it is not on the back stack
                if (!navController.popBackStack("groups", inclusive = false)) {
                    // Reached when popBackStack finds no "groups" entry and returns false.
                    navController.navigate("home") {
                        // Clears anything above an existing home entry.
                        popUpTo("home") { inclusive = false }
                        // Prevents a second home copy when home is already on top.
                        launchSingleTop = true
                    }
                }
            },
        )
    }
}

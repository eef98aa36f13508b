/*
 * Shows the group-creation screen and wires its two exits: back pops this entry, and a finished
 * creation opens the new group's detail, ignoring the callback's second value.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.groups.CreateGroupScreen

internal class CreateGroupRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        CreateGroupScreen(
            onBack = { navController.popBackStack() },
            onGroupCreated = { groupId, _ ->
                // Replace the creation screen with the new group's detail
                navController.navigate(MelletiaDestinations.groupDetail(groupId)) {
                    // Removing "groups/new" inclusively means back from the new detail skips the
                    // finished form; this string must match the one GroupsListRoute navigates to.
                    popUpTo("groups/new") { inclusive = true }
                }
            },
        )
    }
}

/*
 * Shows the invite screen for one group, taking the group id from the route arguments; going back
 * pops this entry off the NavHostController's stack.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.melletia.app.ui.screens.groups.GroupInviteScreen

internal class GroupInviteDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // With no arguments or no groupId key, an empty id is passed to the screen instead of
        // null.
        val gid = backStackEntry.arguments?.getString("groupId") ?: ""
        GroupInviteScreen(
            groupId = gid,
            onBack = { navController.popBackStack() }
        )
    }
}

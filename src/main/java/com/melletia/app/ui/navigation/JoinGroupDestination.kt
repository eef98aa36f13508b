/*
 * Shows the join screen for the invite token in the route; after a successful join it opens that
 * group's detail route, and back simply pops this entry.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.melletia.app.ui.screens.groups.JoinGroupScreen

internal class JoinGroupDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val token = backStackEntry.arguments?.getString("token") ?: ""
        JoinGroupScreen(
            token = token,
            onBack = { navController.popBackStack() },
            onJoined = { groupId ->
                navController.navigate(MelletiaDestinations.groupDetail(groupId)) {
                    // The inclusive pop removes the join entry, so Back from the group detail
                    // skips the join screen.
                    popUpTo("join_group/{token}") { inclusive = true }
                }
            }
        )
    }
}

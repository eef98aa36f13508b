package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.groups.GroupsListScreen

// ─────────────────────────────────────────────────────────────────────────────
// GROUPS
// ─────────────────────────────────────────────────────────────────────────────
internal class GroupsListRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Group ids go through MelletiaDestinations.groupDetail. The create screen uses the literal
        // "groups/new", which CreateGroupRoute pops by the same string, so both must stay in sync.
        GroupsListScreen(
            onBack = { navController.popBackStack() },
            onOpenGroup = { gid ->
                navController.navigate(MelletiaDestinations.groupDetail(gid))
            },
            onCreateTapped = { navController.navigate("groups/new") },
        )
    }
}

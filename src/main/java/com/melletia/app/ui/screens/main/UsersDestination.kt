package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.admin.AdminUsersScreen

/**
 * Holds no state beyond the controller; the screen below keeps its own.
 */
class UsersDestination(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SubScreen("Utilizadores", { nav.popBackStack() }) { AdminUsersScreen(it) }
    }
}

package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Holds no state beyond the controller, so every recomposition renders the same fixed text.
 */
class UsersDestination(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SubScreen("Utilizadores", { nav.popBackStack() }) { Text("[users] Em breve neste ecrã.") }
    }
}

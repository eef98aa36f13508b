package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.profile.ProfileScreen

/**
 * The title is a literal string, not a resource, so it does not follow the device locale.
 */
class ProfileDestination(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SubScreen("Perfil", { nav.popBackStack() }) { ProfileScreen(it) }
    }
}

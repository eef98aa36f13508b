package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Label and body are literal strings, not resources, so they do not follow the device locale.
 */
class ProfileDestination(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SubScreen("Perfil", { nav.popBackStack() }) { Text("[profile] Em breve neste ecrã.") }
    }
}

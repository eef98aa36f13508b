/*
 * Hosts the active sessions screen inside SubScreen under a fixed title, with a back action that
 * pops the navigation back stack.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.profile.SessionsScreen

class SessionsDestination(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The title contains a non-ASCII character, so this source file must stay UTF-8 encoded.
        SubScreen("Sessões activas", { nav.popBackStack() }) { SessionsScreen(it) }
    }
}

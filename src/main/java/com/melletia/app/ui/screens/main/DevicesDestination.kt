/*
 * Hosts the devices screen in SubScreen under a literal title, with a back action that removes the
 * top entry from the controller's back stack.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.profile.DevicesScreen

class DevicesDestination(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The Boolean that popBackStack returns is discarded by the back lambda.
        SubScreen("Dispositivos", { nav.popBackStack() }) { DevicesScreen(it) }
    }
}

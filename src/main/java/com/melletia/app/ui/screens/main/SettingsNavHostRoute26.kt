package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * The operator invoke lets an instance be called like a composable function inside a route.
 */
private class Route26(private val nav: NavHostController) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        SubScreen(
            title    = "Sugestões",
            onBack   = { nav.popBackStack() },
            content  = {}
        ) }
}

/*
 * Shows the backup codes screen in a SubScreen, seeded with codes left in the saved state of the
 * back stack entry below; back and done both pop it.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.auth.BackupCodesScreen

internal class BackupCodesDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // With no previous entry or no stored value, the screen starts from an empty list.
        val initial =
            nav.previousBackStackEntry
                ?.savedStateHandle
                ?.get<ArrayList<String>>("initialBackupCodes") ?: arrayListOf()
        SubScreen(
            title = "Códigos de recuperação",
            onBack = { nav.popBackStack() },
        ) { _ ->
            BackupCodesScreen(
                initialCodes = initial,
                onDone = { nav.popBackStack() },
            )
        }
    }
}

package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.auth.TwoFactorSetupScreen

internal class TwoFactorSetupDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Codes go under "initialBackupCodes" as an ArrayList, a type the saved state can hold,
        // into the entry below setup, which stays when setup is popped; BackupCodesDestination
        // reads that key from its previous entry, so change both together.
        TwoFactorSetupScreen(
            onBack = { nav.popBackStack() },
            onActivated = { backupCodes ->
                nav.previousBackStackEntry?.savedStateHandle?.set(
                    "initialBackupCodes",
                    ArrayList(backupCodes),
                )
                nav.navigate("backup_codes") {
                    // Dropping the setup entry means back from the codes screen never lands on
                    // setup again.
                    popUpTo("two_factor_setup") { inclusive = true }
                }
            },
        )
    }
}

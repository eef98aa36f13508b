/*
 * Shows the admin audit log screen inside SubScreen under a fixed title, with a back action that
 * pops the back stack.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.admin.AdminAuditLogScreen

class AuditLogDestination(private val nav: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The content lambda passes SubScreen's single argument straight on to the screen as it.
        SubScreen("Registos de auditoria", { nav.popBackStack() }) { AdminAuditLogScreen(it) }
    }
}

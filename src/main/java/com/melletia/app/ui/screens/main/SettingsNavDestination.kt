package com.melletia.app.ui.screens.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.melletia.app.ui.screens.settings.SettingsScreen

// Content of the settings destination: shows the settings screen and navigates to the route of each entry.
class SettingsNavDestination(
    private val nav: NavHostController,
) {
    /**
     * Each callback pushes a new back stack entry without the single-top option, so tapping an
     * entry twice opens its destination twice.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Route strings must exactly match destinations registered on nav, including the settings/
        // prefix and the hyphen in debug-logs. Navigating to an unknown route throws
        // IllegalArgumentException. onDeveloper and onDeveloperHub both open the developer
        // route.
        SettingsScreen(
            onProfile = { nav.navigate("profile") },
            onBilling = { nav.navigate("billing") },
            onPanic = { nav.navigate("panic") },
            onDuress = { nav.navigate("duress") },
            onDecoy = { nav.navigate("decoy") },
            onAdmin = { nav.navigate("admin") },
            onDeveloper = { nav.navigate("developer") },
            onTwoFactorSetup = { nav.navigate("two_factor_setup") },
            onTwoFactorDisable = { nav.navigate("two_factor_disable") },
            onPinSetup = { nav.navigate("pin_setup") },
            onParanoid = { nav.navigate("paranoid") },
            onBackup = { nav.navigate("backup") },
            onRestore = { nav.navigate("restore") },
            onSessions = { nav.navigate("sessions") },
            onDevices = { nav.navigate("devices") },
            onAdminAnalytics = { nav.navigate("admin_analytics") },
            onAdminUsers = { nav.navigate("admin_users") },
            onAdminLogs = { nav.navigate("admin_logs") },
            onAdminFeatureFlags = { nav.navigate("admin_feature_flags") },
            onDeveloperHub = { nav.navigate("developer") },
            onApiKeys = { nav.navigate("api_keys") },
            onWebhooks = { nav.navigate("webhooks") },
            onDeleteAccount = { nav.navigate("settings/delete_account") },
            onDebugLogs = { nav.navigate("debug-logs") },
            onSuggestions = { nav.navigate("suggestions") },
            onManual = { nav.navigate("manual") },
            onWarrantCanary = { nav.navigate("warrant_canary") },
        )
    }
}

package com.melletia.app.ui.screens.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

@Composable
fun SettingsNavHost(modifier: Modifier = Modifier) {
    // This controller is remembered here and passed to every screen, so back navigation and routes
    // stay inside the settings graph.
    val nav = rememberNavController()
    // Routes are plain strings and must match exactly when navigating, including the "settings/"
    // prefix on delete_account and the hyphen in "debug-logs".
    NavHost(nav, startDestination = "root", modifier = modifier) {
        composable("root") { rootScreen(nav) }
        composable("profile") { profileScreen(nav) }
        composable("billing") { billingScreen(nav) }
        composable("pin_setup") { pinSetupScreen(nav) }
        composable("panic") { panicScreen(nav) }
        composable("duress") { duressScreen(nav) }
        composable("decoy") { decoyScreen(nav) }
        composable("admin") { adminScreen(nav) }
        composable("developer") { developerScreen(nav) }
        composable("two_factor_setup") { twoFactorSetupScreen(nav) }
        composable("backup_codes") { backupCodesScreen(nav) }
        composable("two_factor_disable") { twoFactorDisableScreen(nav) }
        composable("paranoid") { paranoidScreen(nav) }
        composable("backup") { backupScreen(nav) }
        composable("restore") { restoreScreen(nav) }
        composable("sessions") { sessionsScreen(nav) }
        composable("devices") { devicesScreen(nav) }
        // Admin
        composable("admin_analytics") { adminAnalyticsScreen(nav) }
        composable("admin_users") { adminUsersScreen(nav) }
        composable("admin_logs") { adminLogsScreen(nav) }
        composable("admin_feature_flags") { adminFeatureFlagsScreen(nav) }
        // Developer
        composable("developer") { developerOptionsScreen(nav) }
        composable("api_keys") { apiKeysScreen(nav) }
        composable("webhooks") { webhooksScreen(nav) }
        composable("debug-logs") { debugLogsScreen(nav) }
        composable("suggestions") { suggestionsScreen(nav) }
        // Delete Account
        composable("settings/delete_account") { deleteAccountScreen(nav) }
        composable("manual") { manualScreen(nav) }
        composable("warrant_canary") { warrantCanaryScreen(nav) }
    }
}

/**
 * Shared frame for settings sub-screens: a top bar with a back button over a full-size content
 * area.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SubScreen(
    title: String,
    onBack: () -> Unit,
    content: @Composable (Modifier) -> Unit
) {
    // The bar and the container share the background colour, so the bar blends into the screen.
    val cs = MaterialTheme.colorScheme
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        title,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Default
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The auto-mirrored arrow flips in right-to-left layouts, and "Back" is
                        // its accessibility description.
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            "Back"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = cs.background,
                    navigationIconContentColor = cs.onBackground,
                    titleContentColor = cs.onBackground
                )
            )
        },
        containerColor = cs.background
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            content(Modifier.fillMaxSize())
        }
    }
}

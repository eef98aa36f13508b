/*
 * Builds the settings area's navigation graph, in which one NavController maps string routes to
 * screens, starting at "root". Most routes construct a destination object with the controller and
 * invoke it with the composable's scope and back-stack entry, so that destination can navigate
 * onward itself. A few routes call a screen directly with a back callback. Others wrap a screen in
 * SubScreen, which adds a titled top bar whose back arrow pops the stack. Routes match by exact
 * string, so navigate calls elsewhere must use these spellings.
 */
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
import com.melletia.app.ui.screens.admin.AdminDashboardScreen
import com.melletia.app.ui.screens.billing.PlansScreen
import com.melletia.app.ui.screens.billing.SubscriptionHistoryScreen
import com.melletia.app.ui.screens.panic.DecoyAccountsScreen
import com.melletia.app.ui.screens.panic.DuressScreen
import com.melletia.app.ui.screens.panic.PanicSetupScreen
import com.melletia.app.ui.screens.settings.PinSetupScreen

@Composable
fun SettingsNavHost(modifier: Modifier = Modifier) {
    // rememberNavController keeps the same controller and back stack across recompositions; a
    // fresh controller on each pass would drop the user back to the start route.
    val nav = rememberNavController()
    // startDestination must name a route registered in this builder, and "root" is registered on
    // the next line.
    NavHost(nav, startDestination = "root", modifier = modifier) {
        // A new SettingsNavDestination is built whenever this entry's content recomposes, then
        // called with (scope, entry); every ...Destination(nav) route below follows the same
        // pattern.
        composable("root") { SettingsNavDestination(nav)(this, it) }
        composable("profile") { ProfileDestination(nav)(this, it) }
        composable("billing") { BillingDestination(nav)(this, it) }
        // popBackStack returns to whichever route pushed this one, which need not be root.
        composable("pin_setup") { PinSetupScreen(onBack = { nav.popBackStack() }) }
        // SubScreen passes its own fill-size Modifier in as it, so PanicSetupScreen is laid out in
        // the area below the top bar.
        composable("panic") { SubScreen("Modo pânico", { nav.popBackStack() }) { PanicSetupScreen(it) } }
        composable("duress") { SubScreen("Conta de coacção", { nav.popBackStack() }) { DuressScreen(it) } }
        composable("decoy") { SubScreen("Contas decoy", { nav.popBackStack() }) { DecoyAccountsScreen(it) } }
        composable("admin") { AdminDashboardScreen(onBack = { nav.popBackStack() }) }
        composable("two_factor_setup") { TwoFactorSetupDestination(nav)(this, it) }
        composable("backup_codes") { BackupCodesDestination(nav)(this, it) }
        composable("two_factor_disable") { TwoFactorDisableDestination(nav)(this, it) }
        composable("paranoid") { ParanoidModeDestination(nav)(this, it) }
        composable("backup") { ExportDataDestination(nav)(this, it) }
        composable("restore") { RestoreDataDestination(nav)(this, it) }
        composable("sessions") { SessionsDestination(nav)(this, it) }
        composable("devices") { DevicesDestination(nav)(this, it) }
        // Admin
        composable("admin_analytics") { AnalyticsDestination(nav)(this, it) }
        composable("admin_users") { UsersDestination(nav)(this, it) }
        composable("admin_logs") { AuditLogDestination(nav)(this, it) }
        composable("admin_feature_flags") { FeatureFlagsDestination(nav)(this, it) }
        // Developer (one route serves both the developer row and the admin's developer-portal row)
        composable("developer") { DeveloperDestination(nav)(this, it) }
        composable("api_keys") { ApiKeysDestination(nav)(this, it) }
        composable("webhooks") { WebhooksDestination(nav)(this, it) }
        composable("debug-logs") { DebugLogsDestination(nav)(this, it) }
        composable("suggestions") { SuggestionsDestination(nav)(this, it) }
        // Delete Account
        composable("settings/delete_account") { DeleteAccountDestination(nav)(this, it) }
        composable("manual") { ManualDestination(nav)(this, it) }
        composable("warrant_canary") { WarrantCanaryDestination(nav)(this, it) }
        // Billing's plans and history, opened from the subscription overview
        composable("billing_plans") { SubScreen("Planos", { nav.popBackStack() }) { PlansScreen(it) } }
        composable("billing_history") { SubScreen("Histórico", { nav.popBackStack() }) { SubscriptionHistoryScreen(it) } }
    }
}

/**
 * Shared frame for screens that bring no chrome of their own: a top app bar with the title and a
 * back arrow wired to onBack, above the content. It is internal, so other files in this module can
 * reuse it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SubScreen(
    title: String,
    onBack: () -> Unit,
    content: @Composable (Modifier) -> Unit
) {
    // Bar and Scaffold both take cs.background, so the top bar and the body share one surface
    // colour.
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
                        // The second argument is the content description that accessibility
                        // services read for the icon.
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
            // The content gets an unpadded fill-size Modifier because the enclosing Box already
            // applies the Scaffold padding; passing that padding on again would inset the content
            // twice.
            content(Modifier.fillMaxSize())
        }
    }
}

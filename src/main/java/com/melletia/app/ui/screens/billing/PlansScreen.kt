/*
 * Shows the billing plans held in BillingViewModel's state as a scrollable list of cards, each
 * with a price, daily limits and a subscribe button. On first composition it asks the view model
 * to load plans, and tapping a card's button calls subscribe with that plan's key. When the state
 * later carries a checkout or portal URL, an effect opens it in a Custom Tab and then calls
 * consumeUrl. Whether a spinner, a message or the list is shown depends on plansLoading, plans and
 * error.
 */
package com.melletia.app.ui.screens.billing

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.layout.PaddingValues
import com.melletia.app.billing.BillingViewModel
import com.melletia.app.billing.PlanDto
import kotlin.String
import kotlin.text.isNullOrBlank

@Composable
fun PlansScreen(
    modifier: Modifier = Modifier,
    viewModel: BillingViewModel = hiltViewModel()
) {
    // collectAsState recomposes this screen on every emission of the view model's state flow.
    val state = viewModel.state.collectAsState()
    val context = LocalContext.current

    // Keyed on Unit, so loadPlans runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadPlans()
    }

    // Opens a pending checkout or portal link once, then clears it
    LaunchedEffect(state.value.portalUrl, state.value.checkoutUrl) {
        // A checkout URL takes priority when both URLs are set. The effect reruns whenever either
        // URL changes, and consumeUrl is called only after a link has been launched.
        val url = state.value.checkoutUrl ?: state.value.portalUrl
        if (!url.isNullOrBlank()) {
            openInCustomTab(context, url)
            viewModel.consumeUrl()
        }
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The spinner shows only while loading with no plans yet, so a reload keeps the old list
        // on screen.
        if (state.value.plansLoading && state.value.plans.isEmpty()) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        } else if (state.value.plans.isEmpty()) {
            // When there are no plans and no load is in progress, any error message replaces the
            // empty-list text.
            Text(
                text = state.value.error ?: "Sem planos dispon\u00edveis",
                modifier = Modifier.align(Alignment.Center)
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    Text(
                        "Plans",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineMedium
                    )
                }
                // Items are keyed by plan.key so that item state follows the plan if the list
                // reorders; LazyColumn rejects duplicate keys.
                items(state.value.plans, key = { it.key }) { plan ->
                    PlanCard(
                        plan = plan,
                        onSubscribe = { viewModel.subscribe(plan.key) }
                    )
                }
                // When plans are present, an error is shown below the list instead of replacing
                // it.
                state.value.error?.let {
                    item { Text(text = it, color = MaterialTheme.colorScheme.error) }
                }
            }
        }
    }
}

@Composable
internal fun PlanCard(plan: PlanDto, onSubscribe: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = plan.label,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            // A price of zero or less shows as free. For example, 9.9 with "EUR" gives "9.90
            // EUR/mês", using the default locale's decimal separator.
            val priceText = if (plan.priceMonthly > 0) {
                "%.2f %s/m\u00eas".format(plan.priceMonthly, plan.currency)
            } else {
                "Gr\u00e1tis"
            }
            Text(priceText, style = MaterialTheme.typography.titleMedium)

            Text("Limites", fontWeight = FontWeight.SemiBold)
            Text("• ${formatCount(plan.messagesPerDay)} mensagens/dia")
            Text("• ${plan.callsPerDay} chamadas/dia")
            Text("• ${plan.minutesPerDay} min/dia")
            Text("• ${formatStorage(plan.storageBytes)} armazenamento")
            Text("• ${plan.maxDevices} dispositivos")
            Text("• ${plan.maxGroupMembers} membros por grupo")
            // The optional API and webhook limits are hidden when their value is zero.
            if (plan.apiKeysLimit > 0) Text("• ${plan.apiKeysLimit} chaves API")
            if (plan.apiRequestsPerDay > 0) Text("• ${formatCount(plan.apiRequestsPerDay)} pedidos API/dia")
            if (plan.webhooksLimit > 0) Text("• ${plan.webhooksLimit} webhooks")

            Button(onClick = onSubscribe, modifier = Modifier.fillMaxWidth()) {
                Text("Subscribe")
            }
        }
    }
}

/**
 * Integer division truncates rather than rounds, so 1_500 gives "1K" and 2_500_000 gives "2M".
 * Negative values fall through unchanged.
 */
private fun formatCount(n: Int): String {
    return when {
        n >= 1_000_000 -> "${n / 1_000_000}M"
        n >= 1_000 -> "${n / 1_000}K"
        else -> "$n"
    }
}

/**
 * Uses binary units with truncation, so 1_610_612_736 bytes gives "1 GB". Anything under 1024
 * bytes shows as "0 KB".
 */
private fun formatStorage(bytes: Long): String {
    return when {
        bytes >= 1_073_741_824L -> "${bytes / 1_073_741_824L} GB"
        bytes >= 1_048_576L -> "${bytes / 1_048_576L} MB"
        else -> "${bytes / 1_024L} KB"
    }
}

/** Opens a checkout or portal page the server handed out in a Custom Tab. */
internal fun openInCustomTab(context: Context, url: String) {
    // setShowTitle makes the tab toolbar show the page title rather than only the URL.
    CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(context, Uri.parse(url))
}

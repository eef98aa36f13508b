/*
 * An admin analytics screen that, behind the admin gate, triggers a load on the view model and
 * renders whatever parts of its state are present. Each section appears only when its data exists:
 * an overview card, a line chart of daily active users, a bar chart of daily sessions, a message
 * summary and a call summary. An error is shown as a line above the data rather than in place of
 * it.
 */
package com.melletia.app.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.admin.AdminUtils
import com.melletia.app.admin.AnalyticsViewModel
import com.melletia.app.ui.screens.admin.components.SimpleBarChart
import com.melletia.app.ui.screens.admin.components.SimpleLineChart

/** Admin analytics (route admin_analytics). */
@Composable
fun AdminAnalyticsScreen(
    modifier: Modifier = Modifier,
    viewModel: AnalyticsViewModel = hiltViewModel(),
    onBack: (() -> Unit)? = null,
) {
    // State collection and the load sit inside RequireAdmin's content lambda, so they run only
    // when that content is composed.
    RequireAdmin(modifier = modifier, onBack = onBack) {
        val state by viewModel.state.collectAsState()
        // Keyed on Unit, load runs once each time this content enters composition, not on
        // recompositions triggered by new state.
        LaunchedEffect(Unit) { viewModel.load() }
        // verticalScroll comes before padding, so the 16dp padding scrolls along with the content.
        Column(
            modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Analytics", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            state.error?.let { Text("Erro: $it", color = MaterialTheme.colorScheme.error) }
            state.overview?.let { o ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        // Only the user total goes through formatNumber. The other counts are
                        // printed with their default string form.
                        Text("Utilizadores: ${AdminUtils.formatNumber(o.totalUsers.toLong())}")
                        Text("Activos hoje / no mês: ${o.dau} / ${o.mau}")
                        Text("Sessões activas: ${o.activeSessions}")
                        Text("Mensagens hoje: ${o.messagesSentToday}  |  Chamadas hoje: ${o.callsMadeToday}")
                        Text("Retenção 7 dias: ${o.retentionLast7Days}")
                    }
                }
            }
            // Each chart is drawn only for a non-empty list. Its points are (date, value) pairs,
            // with the counts converted to Float.
            if (state.activity.isNotEmpty()) {
                Text("Utilizadores activos por dia (${state.days} dias)", fontWeight = FontWeight.Bold)
                SimpleLineChart(state.activity.map { it.date to it.activeUsers.toFloat() }, Modifier.fillMaxWidth())
            }
            if (state.sessions.isNotEmpty()) {
                Text("Sessões por dia", fontWeight = FontWeight.Bold)
                SimpleBarChart(state.sessions.map { it.date to it.sessions.toFloat() }, Modifier.fillMaxWidth())
            }
            // The peak suffix is added only when peakDay is not null. For example, peakDay "seg"
            // with peakCount 40 appends " (pico seg: 40)".
            state.messages?.let { m ->
                Text("Mensagens: ${m.totalSent} enviadas, ${m.totalReceived} recebidas, média ${m.dailyAverage}/dia" +
                    (m.peakDay?.let { " (pico $it: ${m.peakCount})" } ?: ""))
            }
            // averageDuration is converted with toLong so it goes through the same formatDuration
            // as totalDuration.
            state.calls?.let { c ->
                Text("Chamadas: ${c.totalCalls}, duração total ${AdminUtils.formatDuration(c.totalDuration)}, média ${AdminUtils.formatDuration(c.averageDuration.toLong())}")
            }
        }
    }
}

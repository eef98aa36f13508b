package com.melletia.app.ui.screens.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.ui.viewmodel.DebugLogsViewModel

/** The app's collected logs (route `debug-logs`): filter by level and text, copy all, clear. */
@Composable
fun DebugLogsScreen(modifier: Modifier = Modifier, viewModel: DebugLogsViewModel = hiltViewModel()) {
    val logs by viewModel.filtered.collectAsStateWithLifecycle()
    val levels by viewModel.enabledLevels.collectAsStateWithLifecycle()
    val query by viewModel.query.collectAsStateWithLifecycle()
    val context = LocalContext.current

    Column(modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            listOf(Log.VERBOSE to "V", Log.DEBUG to "D", Log.INFO to "I", Log.WARN to "W", Log.ERROR to "E").forEach { (level, label) ->
                FilterChip(selected = level in levels, onClick = { viewModel.toggleLevel(level) }, label = { Text(label) })
            }
        }
        OutlinedTextField(query, viewModel::setQuery, Modifier.fillMaxWidth().testTag("debug_logs_query"), label = { Text("Filtrar") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = {
                context.getSystemService(ClipboardManager::class.java)
                    ?.setPrimaryClip(ClipData.newPlainText("Melletia logs", viewModel.dumpAsText()))
            }) { Text("Copiar") }
            OutlinedButton(onClick = viewModel::clear) { Text("Limpar") }
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            items(logs) { e ->
                Text("${e.levelLabel}/${e.tag}: ${e.message}", fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

package com.melletia.app.ui.screens.manual

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The manual (route `manual`): each section of [ManualContent] with its paragraphs, bullets and tip. */
@Composable
fun ManualScreen(modifier: Modifier = Modifier) {
    LazyColumn(
        modifier.testTag("manual_screen"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        items(ManualContent.sections, key = { it.id }) { section ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(section.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                section.paragraphs.forEach { Text(it) }
                section.bullets.forEach { Text("• $it") }
                section.tip?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}

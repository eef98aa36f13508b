/*
 * Lists every video quality preset as a radio row and reports the tapped one to the caller. It
 * keeps no state of its own: the checked row follows currentPreset. A selection shows only after
 * the caller passes the new preset back.
 */
package com.melletia.app.ui.screens.conferences.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melletia.app.conference.QualityPreset

/** One row per [QualityPreset] with its label and description; the current one is checked. */
@Composable
fun QualityPresetSelector(
    currentPreset: QualityPreset,
    onPresetSelected: (QualityPreset) -> Unit,
) {
    // Fills the width of its container, such as the host controls sheet.
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            "Qualidade de vídeo",
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        // Presets appear in enum declaration order. Each row's test tag is derived from the enum
        // name in lowercase.
        QualityPreset.entries.forEach { preset ->
            ListItem(
                headlineContent = { Text(preset.label) },
                supportingContent = { Text(preset.description, style = MaterialTheme.typography.bodySmall) },
                leadingContent = { RadioButton(selected = preset == currentPreset, onClick = null) },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("quality_preset_${preset.name.lowercase()}")
                    .selectable(selected = preset == currentPreset, onClick = { onPresetSelected(preset) }),
            )
        }
    }
}

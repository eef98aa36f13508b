/*
 * Renders one backup as a padded column of text lines and two action buttons. The title, creation
 * date, size and status come from the BackupDto, and the buttons pass only the backup id to the
 * AdminViewModel for verifying or restoring.
 */
package com.melletia.app.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melletia.app.admin.AdminUtils
import com.melletia.app.admin.AdminViewModel
import com.melletia.app.admin.BackupDto

/**
 * Declared as a ColumnScope extension, so it can only be called from inside a Column-like scope.
 */
@Composable
fun ColumnScope.AdminBackupsCardContent(backup: BackupDto, viewModel: AdminViewModel) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The title falls back to the id when name is null.
            Text(text = backup.name ?: backup.id, fontWeight = FontWeight.Bold)
            // If createdAt is null, this line is left out rather than shown blank; status below is
            // handled the same way.
            backup.createdAt?.let { Text(text = "Criado: $it", style = MaterialTheme.typography.bodySmall) }
            // The size is always shown, with its text built by AdminUtils.formatBytes.
            Text(text = "Tamanho: ${AdminUtils.formatBytes(backup.size)}", style = MaterialTheme.typography.bodySmall)
            backup.status?.let { Text(text = "Estado: $it", style = MaterialTheme.typography.bodySmall) }
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The click hands over only the id, so the view model must find the backup from
                // that id.
                OutlinedButton(onClick = { viewModel.verifyBackup(backup.id) }) { Text("Verificar") }
                Button(onClick = { viewModel.restoreBackup(backup.id) }) { Text("Restaurar") }
            }
        }
}

/*
 * Shows a searchable list of users for an admin and lets them suspend or reactivate accounts and
 * edit a user's plan, storage quota, device limit and country. The public entry point hands the
 * content to RequireAdmin as its trailing lambda. The content collects AdminViewModel state,
 * requests loadAll once, and draws one row per entry in state.users. A row's menu calls
 * setUserStatus directly. Its edit button stores the user in editingUser, which shows the edit
 * dialog; saving the dialog calls the view model and then clears editingUser to close it.
 */
package com.melletia.app.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.admin.AdminUserDto
import com.melletia.app.admin.AdminViewModel

@Composable
fun AdminUsersScreen(
    modifier: Modifier = Modifier,
    viewModel: AdminViewModel = hiltViewModel()
) {
    // The same modifier is given both to RequireAdmin and to the inner content.
    RequireAdmin(modifier = modifier) {
        AdminUsersContent(modifier = modifier, viewModel = viewModel)
    }
}

@Composable
private fun AdminUsersContent(
    modifier: Modifier = Modifier,
    viewModel: AdminViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    
    // Keyed on Unit, so loading runs when this composable enters composition and not on
    // recompositions; leaving and re-entering the screen loads again.
    LaunchedEffect(Unit) { viewModel.loadAll() }

    // Null keeps the dialog hidden; any non-null value is the user being edited. Plain remember
    // means this selection is lost on configuration changes.
    var editingUser by remember { mutableStateOf<AdminUserDto?>(null) }

    Column(modifier = modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Utilizadores", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

        // ── Pesquisa ────────────────────────────────────────────────
        OutlinedTextField(
            value = state.userQuery,
            onValueChange = { viewModel.setUserQuery(it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Pesquisar") },
            singleLine = true
        )

        // ── Lista ───────────────────────────────────────────────────
        LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Keying by id keeps per-row remembered state, such as an open menu, with the same
            // user when the list reorders; LazyColumn requires these keys to be unique.
            items(state.users, key = { it.id }) { user ->
                UserRow(
                    user = user,
                    onToggleStatus = { status -> viewModel.setUserStatus(user.id, status) },
                    onEditQuotas = { editingUser = user }
                )
            }
        }
    }

    // ── Dialog de edição de quotas ──────────────────────────────────
    val target = editingUser
    // Copied into a local val so it can be smart-cast; the delegated var cannot be.
    if (target != null) {
        EditUserQuotasDialog(
            user = target,
            onDismiss = { editingUser = null },
            onSave = { tier, storage, devices, country ->
                if (tier != null && tier != (target.subscriptionTier ?: target.plan)) {
                    // The tier is sent only when it differs from the user's effective tier
                    // (subscriptionTier, falling back to plan). For example, with subscriptionTier
                    // null and plan "pro", choosing "pro" skips this call. updateUserQuotas is
                    // called on every save, even when no field changed.
                    viewModel.setUserTier(target.id, tier)
                }
                viewModel.updateUserQuotas(target.id, storage, devices, country)
                editingUser = null
            }
        )
    }
}

@Composable
internal fun UserRow(
    user: AdminUserDto,
    onToggleStatus: (String) -> Unit,
    onEditQuotas: () -> Unit
) {
    // Per-row menu state, remembered inside the lazy item.
    var expanded by remember { mutableStateOf(false) }
    // Only the exact string "suspended" counts as suspended; any other status, including null,
    // offers "Suspender" and toggles to "suspended".
    val isSuspended = user.status == "suspended"

    ListItem(
        headlineContent = { Text(user.username ?: user.id, fontWeight = FontWeight.Bold) },
        supportingContent = {
            Column {
                // A null email leaves an empty line.
                Text(user.email ?: "")
                Text(
                    "Estado: ${user.status ?: "—"}  |  Plano: ${user.subscriptionTier ?: user.plan ?: "—"}"
                )
            }
        },
        trailingContent = {
            // A Row, so the edit button is not drawn (and hit) under the menu button.
            Row {
                IconButton(onClick = onEditQuotas) {
                    Icon(Icons.Filled.Edit, contentDescription = "Editar quotas", tint = MaterialTheme.colorScheme.primary)
                }
                IconButton(onClick = { expanded = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = "Mais opções")
                }
                // Anchored to the enclosing Row, so the menu opens beside the row's trailing
                // buttons.
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    // The action sends the opposite status and closes the menu in the same click.
                    DropdownMenuItem(
                        text = { Text(if (isSuspended) "Ativar conta" else "Suspender") },
                        leadingIcon = {
                            Icon(
                                if (isSuspended) Icons.Filled.PersonAdd else Icons.Filled.PersonOff,
                                null,
                                tint = if (isSuspended) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
                            )
                        },
                        onClick = { onToggleStatus(if (isSuspended) "active" else "suspended"); expanded = false }
                    )
                }
            }
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditUserQuotasDialog(
    user: AdminUserDto,
    onDismiss: () -> Unit,
    onSave: (tier: String?, storage: Long?, devices: Int?, country: String?) -> Unit
) {
    // A user whose current tier is not in this list still shows it in the field, but it cannot be
    // picked again from the menu.
    val tiers = listOf("free", "secure", "pro", "business", "enterprise")
    // These initial values are read from user only on first composition; remember has no key, so
    // later changes to user do not reset the fields.
    var tier by remember { mutableStateOf(user.subscriptionTier ?: user.plan ?: "free") }
    // Empty when there is no custom quota, and an empty field becomes null on save.
    var storage by remember { mutableStateOf(user.customStorageQuota?.toString() ?: "") }
    // A null maxDevices is shown as 3, so saving without touching the field sends 3.
    var devices by remember { mutableStateOf((user.maxDevices ?: 3).toString()) }
    var country by remember { mutableStateOf(user.country ?: "") }
    var expandedTier by remember { mutableStateOf(false) }

    // Confirming only calls onSave; the dialog does not close itself, and the caller removes it by
    // clearing editingUser.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Editar utilizador", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(user.username ?: user.email ?: user.id)
                // Each expand request flips the current state.
                ExposedDropdownMenuBox(
                    expanded = expandedTier,
                    onExpandedChange = { expandedTier = !expandedTier }
                ) {
                    // Read-only, so the value changes only through the menu items below;
                    // menuAnchor positions the menu under this field.
                    OutlinedTextField(
                        value = tier,
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Plano") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedTier) },
                        modifier = Modifier.menuAnchor().fillMaxWidth()
                    )
                    ExposedDropdownMenu(expanded = expandedTier, onDismissRequest = { expandedTier = false }) {
                        tiers.forEach { t ->
                            DropdownMenuItem(text = { Text(t) }, onClick = { tier = t; expandedTier = false })
                        }
                    }
                }
                // Only digits and '-' survive typing, so "1e9" becomes "19". On save "-5" parses
                // to -5, while "1-2" or an empty field parses to null.
                OutlinedTextField(
                    value = storage,
                    onValueChange = { storage = it.filter { c -> c.isDigit() || c == '-' } },
                    label = { Text("Quota de Armazenamento (bytes)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                // Same filtering as storage. toIntOrNull also yields null for numbers beyond Int
                // range, such as "3000000000".
                OutlinedTextField(
                    value = devices,
                    onValueChange = { devices = it.filter { c -> c.isDigit() || c == '-' } },
                    label = { Text("Limite de Dispositivos") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                // Input is upper-cased and cut to two characters: "pt" becomes "PT" and "port"
                // becomes "PO". A blank value is sent as null.
                OutlinedTextField(
                    value = country,
                    onValueChange = { country = it.uppercase().take(2) },
                    label = { Text("País (código ISO, ex: PT, BR)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onSave(tier, storage.toLongOrNull(), devices.toIntOrNull(), country.takeIf { it.isNotBlank() })
            }) { Text("Guardar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}

/*
 * Presents a bottom sheet for inviting people to a conference. It always has a contacts pane, and
 * adds a QR pane when an invite token exists. The modal holds only transient UI state: the typed
 * query, the pasted id text, a copied flag and the chosen tab. It passes these to the panes as
 * values plus setters, while results, selection, sending and error arrive through
 * ConferenceInviteState. Typed text reaches onQueryChange after a pause, checkbox taps reach
 * onToggleSelect by user id, and the invite buttons call onInviteSelected or onInviteFromCsv. Both
 * panes build the same deep link from the token, and the QR pane can copy it or share it as a PNG.
 */
package com.melletia.app.ui.screens.conferences.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.melletia.app.conference.ConferenceInviteState
import com.melletia.app.data.remote.dto.SearchUserDto
import com.melletia.app.ui.components.QrCodeImage
import com.melletia.app.ui.components.generateQrBitmap
import kotlinx.coroutines.delay
import java.io.File
import java.io.FileOutputStream

/**
 * Renders whatever state holds and only forwards intents, so results, checkmarks and the sending
 * label change only when the caller updates state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConferenceInviteModal(
    state: ConferenceInviteState,
    inviteToken: String?,
    onQueryChange: (String) -> Unit,
    onToggleSelect: (String) -> Unit,
    onInviteSelected: () -> Unit,
    onInviteFromCsv: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val context = LocalContext.current
    // Seeded from state.query only on first composition; because remember has no key, later
    // changes to state.query never overwrite what the user is typing.
    var localQuery by remember { mutableStateOf(state.query) }

    // Debounce the search input before propagating it.
    LaunchedEffect(localQuery) {
        // Each keystroke changes localQuery, which cancels this effect and starts a new one, so
        // onQueryChange fires only after 250 ms without typing; typing "ab" quickly yields one
        // call with "ab".
        delay(250)
        // Skipping the call when the text already equals state.query avoids a redundant search,
        // including on first composition where both start equal.
        if (localQuery != state.query) onQueryChange(localQuery)
    }

    var csvInput by remember { mutableStateOf("") }
    var linkCopied by remember { mutableStateOf(false) }
    // 0 is the contacts tab and 1 the QR tab.
    var tabIndex by remember { mutableIntStateOf(0) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        modifier = Modifier.testTag("conference_invite_modal"),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Convidar participantes", style = MaterialTheme.typography.titleMedium)

            // Without a usable token the QR tab does not exist, so the shown tab falls back to 0
            // even if tabIndex is still 1; tabIndex keeps its value, and the QR tab reappears
            // selected if a token arrives later.
            val shownTab = if (inviteToken.isNullOrBlank()) 0 else tabIndex
            TabRow(selectedTabIndex = shownTab) {
                Tab(
                    selected = shownTab == 0,
                    onClick = { tabIndex = 0 },
                    text = { Text("Via contactos") },
                    modifier = Modifier.testTag("tab_contacts"),
                )
                if (!inviteToken.isNullOrBlank()) {
                    Tab(
                        selected = tabIndex == 1,
                        onClick = { tabIndex = 1 },
                        text = { Text("Via QR Code") },
                        modifier = Modifier.testTag("tab_qr"),
                    )
                }
            }

            when (shownTab) {
                0 -> InviteContactsPane(
                    state = state,
                    inviteToken = inviteToken,
                    localQuery = localQuery,
                    onLocalQueryChange = { localQuery = it },
                    csvInput = csvInput,
                    onCsvInputChange = { csvInput = it },
                    linkCopied = linkCopied,
                    onLinkCopied = { linkCopied = true },
                    context = context,
                    onToggleSelect = onToggleSelect,
                    onInviteSelected = onInviteSelected,
                    onInviteFromCsv = onInviteFromCsv,
                )

                // The repeated check lets the compiler smart-cast inviteToken to a non-null String
                // for InviteQrCodePane; shownTab is only 1 when this already holds.
                1 -> if (!inviteToken.isNullOrBlank()) {
                    InviteQrCodePane(inviteToken, context)
                }
            }

            Spacer(Modifier.padding(bottom = 8.dp))
        }
    }
}

@Composable
private fun InviteContactsPane(
    state: ConferenceInviteState,
    inviteToken: String?,
    localQuery: String,
    onLocalQueryChange: (String) -> Unit,
    csvInput: String,
    onCsvInputChange: (String) -> Unit,
    linkCopied: Boolean,
    onLinkCopied: () -> Unit,
    context: Context,
    onToggleSelect: (String) -> Unit,
    onInviteSelected: () -> Unit,
    onInviteFromCsv: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (!inviteToken.isNullOrBlank()) {
            // Must match the link built in InviteQrCodePane so the copied text and the QR code
            // carry the same address.
            val link = remember(inviteToken) { "melletia://conference/invite/$inviteToken" }
            // Read-only with an empty onValueChange: the field exists to display and select the
            // link, not to edit it.
            OutlinedTextField(
                value = link,
                onValueChange = {},
                readOnly = true,
                label = { Text("Link de convite") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                OutlinedButton(onClick = {
                    copyToClipboard(context, "melletia-conference-invite", link)
                    onLinkCopied()
                }) {
                    // linkCopied lives in the parent modal, so the label survives recomposition of
                    // this pane and switching tabs.
                    Text(if (linkCopied) "Copiado!" else "Copiar link")
                }
            }
            HorizontalDivider()
        }

        OutlinedTextField(
            value = localQuery,
            onValueChange = onLocalQueryChange,
            label = { Text("Pesquisar utilizadores") },
            placeholder = { Text("Nome ou @username") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("invite_search_field"),
        )

        // The branches are checked in order: the spinner wins over everything. The empty message
        // needs a trimmed query of at least two characters, so "a" or " b " shows nothing. The
        // list appears only when results exist.
        if (state.searching) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                CircularProgressIndicator()
            }
        } else if (state.results.isEmpty() && state.query.trim().length >= 2) {
            Text(
                "Sem resultados",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else if (state.results.isNotEmpty()) {
            // Capped at 260 dp so a long result list scrolls inside itself instead of pushing the
            // buttons off the sheet. Keying by id keeps each row attached to the right user when
            // results change order.
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp)) {
                // Selection comes from membership in state.selectedUserIds, not from the row. A
                // user found again in a later search therefore shows as checked if the id is still
                // in the set.
                items(state.results, key = { it.id }) { user ->
                    InviteCandidateRow(
                        user = user,
                        selected = user.id in state.selectedUserIds,
                        onToggle = { onToggleSelect(user.id) },
                    )
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End,
        ) {
            if (state.selectedUserIds.isNotEmpty()) {
                Text(
                    "${state.selectedUserIds.size} seleccionados",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(end = 12.dp),
                )
            }
            // Disabled while a send is in progress, so the same selection cannot be submitted
            // twice, and also when nothing is selected.
            Button(
                onClick = onInviteSelected,
                enabled = !state.sending && state.selectedUserIds.isNotEmpty(),
            ) {
                Text(if (state.sending) "A convidar..." else "Convidar seleccionados")
            }
        }

        HorizontalDivider()
        Text("Ou colar user ids separados por vírgula", style = MaterialTheme.typography.labelMedium)
        OutlinedTextField(
            value = csvInput,
            onValueChange = onCsvInputChange,
            label = { Text("User ids") },
            placeholder = { Text("uuid-1, uuid-2") },
            modifier = Modifier.fillMaxWidth(),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            // The raw text goes to the caller unparsed, so splitting on commas is the callee's
            // job. The field is cleared right after the call, whatever the outcome of the invite.
            TextButton(
                onClick = {
                    onInviteFromCsv(csvInput)
                    onCsvInputChange("")
                },
                enabled = !state.sending && csvInput.isNotBlank(),
            ) { Text("Convidar ids") }
        }

        // Sits at the bottom of the contacts pane only, so an error is not visible while the QR
        // tab is shown.
        if (state.error != null) {
            Text(state.error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Builds the same link as the contacts pane. Its copy button does not set the linkCopied flag, so
 * copying here shows no on-screen confirmation.
 */
@Composable
private fun InviteQrCodePane(inviteToken: String, context: android.content.Context) {
    val link = remember(inviteToken) { "melletia://conference/invite/$inviteToken" }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            "Partilha este QR para convidar participantes.",
            style = MaterialTheme.typography.bodyMedium,
        )
        QrCodeImage(link, 240.dp)
        Text(
            text = link,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        ) {
            OutlinedButton(
                onClick = { copyToClipboard(context, "melletia-conference-invite", link) },
            ) { Text("Copiar link") }
            Button(
                onClick = { shareQrImage(context, link) },
            ) { Text("Partilhar") }
        }
        Spacer(Modifier.height(4.dp))
    }
}

private fun shareQrImage(context: android.content.Context, data: String) {
    // generateQrBitmap may return null, in which case sharing silently does nothing.
    val bmp: Bitmap = generateQrBitmap(data, 768) ?: return
    // A fixed name in the cache directory means each share overwrites the previous image instead
    // of adding files.
    val file = File(context.cacheDir, "qr_conference_invite.png")
    try {
        // use closes the stream even if compress throws. An exception while writing returns before
        // any intent is built.
        FileOutputStream(file).use { stream -> bmp.compress(Bitmap.CompressFormat.PNG, 100, stream) }
    } catch (_: Exception) {
        return
    }
    try {
        // The authority must equal the one the app's FileProvider declares, and the cache
        // directory must be among its configured paths. Otherwise getUriForFile throws, and the
        // catch below swallows it.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The link is sent as text alongside the image, so targets that ignore the attachment
            // still receive it.
            putExtra(Intent.EXTRA_TEXT, data)
            // Grants the chosen app temporary read access to the content URI; without it the
            // receiver cannot open the PNG.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Partilhar convite de conferência"))
    } catch (_: Exception) {
        // Sharing is best-effort; failures are ignored.
    }
}

@Composable
private fun InviteCandidateRow(user: SearchUserDto, selected: Boolean, onToggle: () -> Unit,) {
    // The headline falls back to the username when displayName is null or blank, so it is never
    // empty. The checkbox ignores its new value: onToggle flips membership in the caller's set,
    // which then drives selected.
    ListItem(
        headlineContent = { Text(user.displayName?.takeIf { it.isNotBlank() } ?: user.username) },
        supportingContent = { Text("@${user.username}") },
        leadingContent = {
            Checkbox(checked = selected, onCheckedChange = { onToggle() })
        },
        colors = ListItemDefaults.colors(),
        modifier = Modifier.fillMaxWidth(),
    )
}

private fun copyToClipboard(context: android.content.Context, label: String, text: String) {
    // The safe cast turns a missing clipboard service into a silent no-op instead of a crash.
    val cm = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // The label only describes the clip; apps that paste read the link text.
    cm?.setPrimaryClip(ClipData.newPlainText(label, text))
}

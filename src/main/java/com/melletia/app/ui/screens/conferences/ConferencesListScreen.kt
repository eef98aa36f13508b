/*
 * Shows the user's conferences and lets them create a new one. The public entry collects the list
 * state and the `creating` flag from `ConferenceViewModel`, requests a refresh, and hands
 * everything to the stateless `ConferencesListContent`. That composable lists active invites, then
 * the user's own conferences, then an optional error banner, and opens `CreateConferenceDialog`
 * from the floating button. The dialog keeps its form fields locally, builds a
 * `CreateConferenceParams` with an optional UTC ISO schedule, and passes it up. The entry then
 * calls `viewModel.create` with no invitees and navigates to the new room by its slug.
 */
package com.melletia.app.ui.screens.conferences

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.conference.Conference
import com.melletia.app.conference.ConferenceListState
import com.melletia.app.conference.ConferenceStatus
import com.melletia.app.conference.ConferenceViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Lista de conferências. */
@Composable
fun ConferencesListScreen(
    onBack: () -> Unit,
    onOpenRoom: (String) -> Unit,
    viewModel: ConferenceViewModel = hiltViewModel(),
) {
    // `collectAsStateWithLifecycle` only collects while the lifecycle is at least STARTED, so list
    // updates are not processed while the screen is in the background.
    val state by viewModel.list.collectAsStateWithLifecycle()
    val creating by viewModel.creating.collectAsStateWithLifecycle()

    // Keyed on `Unit`, so the refresh runs when this screen enters composition and is not repeated
    // on recomposition.
    LaunchedEffect(Unit) { viewModel.refreshLists() }

    // No invitees are passed from this screen. After creation, the new conference's slug is
    // used to open its room directly.
    ConferencesListContent(
        state = state,
        creating = creating,
        onBack = onBack,
        onOpenRoom = onOpenRoom,
        onCreate = { params ->
            viewModel.create(
                name = params.name,
                description = params.description,
                invitedUserIds = emptyList(),
                waitingRoomEnabled = params.waitingRoomEnabled,
                maxParticipants = params.maxParticipants,
                scheduledAt = params.scheduledAt,
                e2eeEnabled = params.e2eeEnabled,
                onCreated = { created -> onOpenRoom(created.slug) },
            )
        },
    )
}

/**
 * Holds no data of its own except whether the create dialog is open. Everything shown comes from
 * `state` and `creating`, and every action goes out through the callbacks, so it can be driven
 * directly with fixed values.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConferencesListContent(
    state: ConferenceListState,
    creating: Boolean,
    onBack: () -> Unit,
    onOpenRoom: (String) -> Unit,
    onCreate: (CreateConferenceParams) -> Unit,
) {
    // Uses `remember` rather than `rememberSaveable`, so the open flag is reset if the activity is
    // recreated.
    var createOpen by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Conferências") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { createOpen = true },
                modifier = Modifier.testTag("conferences_create_fab"),
                icon = { Icon(Icons.Default.Add, null) },
                text = { Text("Nova") },
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .testTag("conferences_list_root"),
            contentAlignment = Alignment.TopStart,
        ) {
            // The placeholder appears only for a first load with nothing to show. During a refresh
            // where either list already has items, the existing list stays visible instead of
            // flashing back to "A carregar...".
            if (state.loading && state.myConferences.isEmpty() && state.invites.isEmpty()) {
                Text("A carregar...", modifier = Modifier.padding(16.dp))
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The invites section, including its header, is left out entirely when there
                    // are no invites.
                    if (state.invites.isNotEmpty()) {
                        item {
                            Text(
                                text = "Convites ativos",
                                style = MaterialTheme.typography.titleSmall,
                                modifier = Modifier.padding(12.dp),
                            )
                        }
                        // The "inv-" and "my-" prefixes keep keys unique across both sections.
                        // LazyColumn rejects duplicate keys, which a conference present in both
                        // lists would otherwise produce.
                        items(state.invites, key = { "inv-${it.id}" }) { conf ->
                            ConferenceRow(conf = conf, onClick = { onOpenRoom(conf.slug) })
                        }
                    }
                    // This header is always emitted, so the own-conferences section stays visible
                    // even when it is empty.
                    item {
                        Text(
                            text = "As minhas conferências",
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.padding(12.dp),
                        )
                    }
                    // With no own conferences, a hint row takes the place of the items.
                    if (state.myConferences.isEmpty()) {
                        item {
                            Text(
                                text = "As conferências que criares aparecem aqui.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(12.dp),
                            )
                        }
                    } else {
                        items(state.myConferences, key = { "my-${it.id}" }) { conf ->
                            ConferenceRow(conf = conf, onClick = { onOpenRoom(conf.slug) })
                        }
                    }
                    // The error banner is appended after the lists, so it sits at the bottom
                    // alongside any data. It is part of the else branch, so it is not shown while
                    // the loading placeholder is.
                    state.error?.let {
                        item {
                            Card(
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(12.dp)
                                    .testTag("conferences_error_banner"),
                            ) {
                                Column(Modifier.padding(12.dp)) {
                                    Text(state.error ?: "Erro desconhecido", color = MaterialTheme.colorScheme.onErrorContainer)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed outside the Scaffold as an overlay. On submit it is closed first,
    // then `onCreate` runs.
    if (createOpen) {
        CreateConferenceDialog(
            creating = creating,
            onDismiss = { createOpen = false },
            onCreate = {
                createOpen = false
                onCreate(it)
            },
        )
    }
}

/**
 * Draws one tappable conference card; both invites and own conferences use it.
 */
@Composable
private fun ConferenceRow(conf: Conference, onClick: () -> Unit) {
    // The test tag includes the slug so tests can find a specific row. Tapping the card calls
    // `onClick`, which the caller wires to open the room by slug.
    ElevatedCard(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .testTag("conference_row_${conf.slug}"),
    ) {
        ListItem(
            headlineContent = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The name is capped at one line so the status badge always stays on the same
                    // row.
                    Text(conf.name, fontWeight = FontWeight.Medium, maxLines = 1)
                    Spacer(Modifier.width(8.dp))
                    StatusBadge(conf.status)
                }
            },
            supportingContent = {
                Text(
                    buildString {
                        // Pieces are joined with " · ". For example, a live conference the user
                        // hosts, with a time, E2EE and an active call, produces "<date> · <time> ·
                        // Host · E2EE · Chamada ativa". The time piece is skipped when `time` is
                        // null.
                        append(conf.date)
                        conf.time?.let { append(" · $it") }
                        append(" · ")
                        // The role "host" becomes "Host". A null or blank role falls back to
                        // "Convidado", and any other role string is shown as received.
                        append(
                            if (conf.role == "host") {
                                "Host"
                            } else {
                                conf.role?.takeIf { it.isNotBlank() } ?: "Convidado"
                            },
                        )
                        if (conf.isE2eeEnabled) append(" · E2EE")
                        // An end reason takes priority over the status-based suffixes. Known
                        // reasons map to Portuguese labels, and unknown ones are shown raw.
                        if (conf.endReason != null) {
                            append(" · ")
                            append(
                                when (conf.endReason) {
                                    "host_ended" -> "Host terminou"
                                    "owner_left" -> "Dono saiu"
                                    "no_host_timeout" -> "Sem presença"
                                    "empty_room" -> "Sala vazia"
                                    else -> conf.endReason
                                },
                            )
                        } else if (conf.status == ConferenceStatus.LIVE && conf.activeCallId != null) {
                            append(" · Chamada ativa")
                        } else if (conf.status == ConferenceStatus.ENDED) {
                            append(" · clica para ver gravação")
                        }
                    },
                    maxLines = 2,
                )
            },
            leadingContent = {
                Icon(Icons.Default.VideoCall, contentDescription = null)
            },
            trailingContent = {
                Icon(Icons.Default.ChevronRight, contentDescription = null)
            },
        )
    }
}

/**
 * Draws a small coloured label showing the conference status.
 */
@Composable
private fun StatusBadge(status: ConferenceStatus) {
    // Each of the four statuses maps to a fixed label and background colour. Because the `when`
    // has no else branch, adding a new status forces this mapping to be updated.
    val (label, color) = when (status) {
        ConferenceStatus.LIVE -> "AO VIVO" to Color(0xFFD32F2F)
        ConferenceStatus.SCHEDULED -> "AGENDADA" to Color(0xFF1976D2)
        ConferenceStatus.ENDED -> "TERMINADA" to Color(0xFF616161)
        ConferenceStatus.UNKNOWN -> "?" to Color(0xFF9E9E9E)
    }
    // The background is applied before the padding, so the colour fills the padded area around the
    // text. The test tag uses the lowercased enum name, for example LIVE becomes
    // "conference_status_badge_live".
    Text(
        text = label,
        color = Color.White,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier
            .testTag("conference_status_badge_${status.name.lowercase()}")
            .background(color, MaterialTheme.shapes.small)
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}

private fun statusLabel(status: ConferenceStatus): String = when (status) {
    ConferenceStatus.LIVE -> "a decorrer"
    ConferenceStatus.SCHEDULED -> "agendada"
    ConferenceStatus.ENDED -> "terminada"
    ConferenceStatus.UNKNOWN -> "desconhecido"
}

/**
 * Choices for the participant limit. The dialog stores an index into this list, and its starting
 * index 1 selects 10.
 */
private val maxParticipantsOptions = listOf(5, 10, 25, 50, 100)

/**
 * Collects the new conference's settings and returns them through `onCreate`. Closing is left to
 * the caller through `onDismiss`, or to the caller's own `onCreate` handler.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CreateConferenceDialog(
    creating: Boolean,
    onDismiss: () -> Unit,
    onCreate: (CreateConferenceParams) -> Unit,
) {
    // Form state lives in this composable. Since the dialog leaves composition whenever it is
    // closed, reopening it starts again from empty defaults.
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // Index into maxParticipantsOptions
    var maxParticipantsIndex by remember { mutableIntStateOf(1) }
    var maxParticipantsExpanded by remember { mutableStateOf(false) }
    var enableWaiting by remember { mutableStateOf(false) }
    var enableE2ee by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Null means the conference is not scheduled. The value is set only once both the date and the
    // time pickers have been confirmed.
    var scheduledAt by remember { mutableStateOf<Calendar?>(null) }
    // `fmt` is for on-screen display only, using the device's default time zone.
    val fmt = remember { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("pt", "PT")) }
    // The stored schedule is sent in UTC with a literal 'Z'. A Calendar in the device zone is
    // converted when formatted: picking 14:30 on a UTC+1 device gives "...T13:30:00Z".
    val isoFormat = remember {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    // `usePlatformDefaultWidth = false` lets the Surface below set its own width of 92% of the
    // screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .padding(vertical = 24.dp)
                .testTag("create_conference_dialog"),
            shape = MaterialTheme.shapes.extraLarge,
            tonalElevation = 6.dp,
        ) {
            Column(Modifier.padding(20.dp)) {
                Text("Nova conferência", style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Nome") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("create_conference_name"),
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text("Descrição (opcional)") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2,
                )
                // The read-only field acts as the anchor. `menuAnchor` ties the menu's position
                // and the open/close toggle to taps on that field.
                ExposedDropdownMenuBox(
                    expanded = maxParticipantsExpanded,
                    onExpandedChange = { maxParticipantsExpanded = it },
                ) {
                    // The displayed value is derived from the index, so it always matches the
                    // option that will be submitted.
                    OutlinedTextField(
                        value = "${maxParticipantsOptions[maxParticipantsIndex]} participantes",
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Máximo de participantes") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(maxParticipantsExpanded) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .menuAnchor(),
                    )
                    DropdownMenu(
                        expanded = maxParticipantsExpanded,
                        onDismissRequest = { maxParticipantsExpanded = false },
                    ) {
                        // Picking an option stores its index and closes the menu. Dismissing the
                        // menu leaves the current choice unchanged.
                        maxParticipantsOptions.forEachIndexed { index, option ->
                            DropdownMenuItem(
                                text = { Text("$option participantes") },
                                onClick = {
                                    maxParticipantsIndex = index
                                    maxParticipantsExpanded = false
                                },
                            )
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The waiting-room and E2EE flags are passed to `CreateConferenceParams` as
                    // they are, both off by default.
                    Checkbox(
                        checked = enableWaiting,
                        onCheckedChange = { enableWaiting = it },
                        modifier = Modifier.testTag("conference_enable_waiting_room"),
                    )
                    Text("Sala de espera")
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = enableE2ee, onCheckedChange = { enableE2ee = it })
                    Text("E2EE por defeito (SFrame)")
                }
                // The chosen schedule is only shown once a date and time have been picked.
                scheduledAt?.let { cal ->
                    Text(
                        "Agendada: ${fmt.format(cal.time)}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each tap starts from a fresh Calendar set to now, which seeds both pickers.
                    // The date picker's callback opens the time picker. `DatePickerDialog` reports
                    // a 0-based month, which matches `Calendar.set`.
                    TextButton(
                        onClick = {
                            val cal = Calendar.getInstance()
                            DatePickerDialog(
                                context,
                                { _, y, m, d ->
                                    cal.set(y, m, d)
                                    // Cancelling either picker leaves `scheduledAt` unchanged.
                                    // Only confirming the time assigns the Calendar.
                                    TimePickerDialog(
                                        context,
                                        { _, h, min ->
                                            cal.set(Calendar.HOUR_OF_DAY, h)
                                            cal.set(Calendar.MINUTE, min)
                                            // Seconds and milliseconds are cleared so the ISO
                                            // value always ends in ":00Z", regardless of when the
                                            // picker was opened.
                                            cal.set(Calendar.SECOND, 0)
                                            cal.set(Calendar.MILLISECOND, 0)
                                            scheduledAt = cal
                                        },
                                        cal.get(Calendar.HOUR_OF_DAY),
                                        cal.get(Calendar.MINUTE),
                                        true,
                                    ).show()
                                },
                                cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH),
                            ).show()
                        },
                        modifier = Modifier.testTag("create_conference_schedule_picker"),
                    ) {
                        Text("Agendar para…")
                    }
                    // The clear button is shown only while a schedule is set, and it restores the
                    // unscheduled state.
                    scheduledAt?.let {
                        TextButton(onClick = { scheduledAt = null }) { Text("Limpar") }
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Cancel is disabled while a creation request is in progress.
                    TextButton(onClick = onDismiss, enabled = !creating) { Text("Cancelar") }
                    // The name is trimmed, so "  Reunião  " is sent as "Reunião". The blank-name
                    // check repeats the button's `enabled` condition as a guard. A blank
                    // description becomes null, and no schedule becomes a null `scheduledAt`.
                    Button(
                        onClick = {
                            val trimmed = name.trim()
                            if (trimmed.isBlank()) return@Button
                            onCreate(
                                CreateConferenceParams(
                                    name = trimmed,
                                    description = description.trim().ifBlank { null },
                                    waitingRoomEnabled = enableWaiting,
                                    maxParticipants = maxParticipantsOptions[maxParticipantsIndex],
                                    scheduledAt = scheduledAt?.let { isoFormat.format(it.time) },
                                    e2eeEnabled = enableE2ee,
                                ),
                            )
                        },
                        enabled = name.isNotBlank() && !creating,
                        modifier = Modifier.testTag("create_conference_submit"),
                    ) {
                        // While `creating` is true, a small spinner is shown before the label and
                        // the button stays disabled, which prevents duplicate submissions.
                        if (creating) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                        Text("Criar")
                    }
                }
            }
        }
    }
}

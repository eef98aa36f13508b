/*
 * Renders one conversation: it collects the ChatViewModel's state flows, keeps screen-local state
 * for sheets, dialogs and the composer, and turns user actions into ViewModel calls. The top bar
 * switches between the normal header and a bulk-action bar while selection mode is on. The bottom
 * bar stacks the send error, reply preview, attachment bar and composer. The body shows the
 * messages or the search results. Media from any source is staged in pendingMedia, which opens
 * ViewLimitDialog, and only its confirm calls sendMedia. Overlays are drawn after the Scaffold,
 * each gated by its own nullable target or boolean flag.
 */
package com.melletia.app.ui.screens.chat

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.R
import com.melletia.app.domain.model.Message
import com.melletia.app.media.ui.AttachmentBar
import com.melletia.app.media.ui.AudioRecorderSheet
import com.melletia.app.ui.chat.emoji.EmojiPickerSheet
import com.melletia.app.ui.components.DisappearingTimerDialog
import com.melletia.app.ui.components.EditMessageDialog
import com.melletia.app.ui.components.EmptyStateView
import com.melletia.app.ui.components.MessageAction
import com.melletia.app.ui.components.MessageActionSheet
import com.melletia.app.ui.components.MessageBubble
import com.melletia.app.ui.components.MessageInput
import com.melletia.app.ui.components.PinnedMessagesSheet
import com.melletia.app.ui.components.ReplyPreview
import com.melletia.app.ui.screens.chat.components.ForwardModal
import com.melletia.app.ui.screens.chat.components.MessageInfoSheet
import com.melletia.app.ui.screens.chat.components.MessageSearchBar
import com.melletia.app.ui.screens.chat.components.QuotaBanner
import com.melletia.app.ui.viewmodel.ChatViewModel
import com.melletia.app.ui.viewmodel.ListUiState
import java.io.File
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    onBack: () -> Unit,
    onOpenLocation: () -> Unit = {},
    onStartCall: (String, Boolean, String?) -> Unit = { _, _, _ -> },
    viewModel: ChatViewModel = hiltViewModel(),
) {
    // Each ViewModel flow is collected with collectAsStateWithLifecycle, which collects only while
    // the lifecycle is at least STARTED, so these values stop updating while the screen is in the
    // background.
    val peerUserId by viewModel.peerUserId.collectAsStateWithLifecycle()
    val peerLabel by viewModel.peerLabelFlow.collectAsStateWithLifecycle()
    // This sealed Loading/Error/Success state drives the content branch below, and it is also
    // unwrapped into the plain messages list used for auto-scroll and the empty checks.
    val messagesState by viewModel.uiState.collectAsStateWithLifecycle()
    val sending by viewModel.sending.collectAsStateWithLifecycle()
    // A non-null value is shown in error colour directly above the reply preview and composer.
    val sendError by viewModel.sendError.collectAsStateWithLifecycle()
    val replyTo by viewModel.replyTo.collectAsStateWithLifecycle()
    // The list size picks the typing phrase in the header: none, one name, two names or a count.
    val typingNames by viewModel.typingNames.collectAsStateWithLifecycle()
    val peerPresence by viewModel.peerPresence.collectAsStateWithLifecycle()
    val pinned by viewModel.pinned.collectAsStateWithLifecycle()
    // The value is treated as seconds, since it is passed as currentTtlSeconds. Any value above 0
    // also adds a small timer icon next to the peer label.
    val disappearingTtl by viewModel.disappearingTtl.collectAsStateWithLifecycle()
    // While searchActive is true, the list shows searchResults instead of the conversation, and
    // the search bar appears above it.
    val searchActive by viewModel.searchActive.collectAsStateWithLifecycle()
    val searchQuery by viewModel.searchQuery.collectAsStateWithLifecycle()
    val searchResults by viewModel.searchResults.collectAsStateWithLifecycle()
    val searchLoading by viewModel.searchLoading.collectAsStateWithLifecycle()
    // The ForwardModal is drawn only while this is non-null. The conversations it offers come from
    // forwardConversations.
    val forwardTarget by viewModel.forwardTarget.collectAsStateWithLifecycle()
    val forwardConversations by viewModel.forwardConversations.collectAsStateWithLifecycle()
    val messageInfo by viewModel.messageInfo.collectAsStateWithLifecycle()
    val quotaState by viewModel.quotaState.collectAsStateWithLifecycle()
    // A non-null alert is consumed once by the LaunchedEffect further down, which shows it and
    // then asks the ViewModel to clear it.
    val patternAlert by viewModel.patternAlert.collectAsStateWithLifecycle()
    // Selection mode state: drives the bulk-action toolbar and dialog.
    val selectionMode by viewModel.selectionMode.collectAsStateWithLifecycle()
    // Membership is checked with message.id, so this holds message ids. Its size titles the
    // selection bar, and the same collection is handed to deleteMessages.
    val selectedMessages by viewModel.selectedMessages.collectAsStateWithLifecycle()
    // Used only by the selection bar's copy action.
    val clipboard = LocalClipboardManager.current
    // Remembered so queued and visible snackbars survive recomposition. In this screen only
    // pattern alerts are posted to it.
    val snackbarHostState = remember { SnackbarHostState() }
    // draftText is the ViewModel's saved draft, while draft below is the text field's own state.
    // Edits flow from draft to the ViewModel through onDraftChanged.
    val draftText by viewModel.draftText.collectAsStateWithLifecycle()
    var draft by remember { mutableStateOf("") }
    // Resolved here because stringResource is composable and cannot be called inside the
    // LaunchedEffect coroutine that builds the alert text.
    val patternDetectedPrefix = stringResource(R.string.chat_pattern_detected_prefix)
    // Restore a saved draft only while the local input is still empty.
    LaunchedEffect(draftText) { if (draft.isEmpty() && draftText.isNotEmpty()) draft = draftText }
    // Toggled by the paperclip button. Every attachment action closes it before launching its
    // picker or sheet.
    var attachmentBarOpen by remember { mutableStateOf(false) }
    // Set by a long-press outside selection mode. It shows MessageActionSheet until the sheet's
    // onDismiss clears it.
    var actionTarget by remember { mutableStateOf<Message?>(null) }
    // Held separately from actionTarget so the action sheet can dismiss without
    // dismissing the edit modal.
    var editTarget by remember { mutableStateOf<Message?>(null) }
    // Controls the pinned-messages sheet. The header's pin button sets it and the sheet's dismiss
    // clears it.
    var showPinnedSheet by remember { mutableStateOf(false) }
    // Controls the disappearing-timer dialog opened from the header's timer button.
    var showDisappearingDialog by remember { mutableStateOf(false) }
    // In-chat audio recorder sheet. Recordings feed into the media-send pipeline
    // (ViewLimit dialog → viewModel.sendMedia(uri, "audio", …)).
    var showAudioRecorder by remember { mutableStateOf(false) }
    // Emoji picker, opened from the composer or from `MessageActionSheet`.
    var showEmojiPicker by remember { mutableStateOf(false) }
    // Bulk delete confirm dialog, shown from the selection toolbar.
    var showBulkDeleteDialog by remember { mutableStateOf(false) }
    // Message the emoji picker reacts to; null when the picker inserts into the draft.
    var emojiPickerTarget by remember { mutableStateOf<Message?>(null) }
    // After the user picks a media file (gallery, camera, file or recording), we hold the
    // (uri, type) pair until they choose a view limit in ViewLimitDialog.
    var pendingMedia by remember { mutableStateOf<Pair<Uri, String>?>(null) }

    // Supplies the content resolver for MIME lookup, the cache directory for capture files, and
    // the package name for the FileProvider authority.
    val context = LocalContext.current
    // Track the camera output URI so onResult can pair it with the confirmed type.
    var pendingCameraUri by remember { mutableStateOf<Uri?>(null) }
    // Gallery picker — handles image and video (mime type drives the explicit type param).
    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri?.let {
            // getType can return null, and the empty fallback then classifies the pick as an
            // image. For example, "video/mp4" becomes "video", while "image/png" or an unknown
            // type becomes "image".
            val mime = context.contentResolver.getType(it) ?: ""
            val type = if (mime.startsWith("video/")) "video" else "image"
            // Setting pendingMedia is what opens ViewLimitDialog. Nothing is sent yet.
            pendingMedia = it to type
        }
    }
    // Camera — outputs a photo; type is explicitly "image".
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        val uri = pendingCameraUri
        // TakePicture only reports a Boolean, so the URI comes from the value stored before
        // launch. A cancelled or failed capture stages nothing.
        if (success && uri != null) pendingMedia = uri to "image"
        // Cleared on success and failure alike, so a later result cannot reuse a stale URI.
        pendingCameraUri = null
    }
    // File/document picker.
    val fileLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let { pendingMedia = it to "file" }
    }
    // Video recording path. Mirrors the camera flow for photos but routes through
    // CaptureVideo so the produced URI is handed off with type=video.
    var pendingVideoUri by remember { mutableStateOf<Uri?>(null) }
    // Works the same way as the photo launcher: CaptureVideo reports only success, so the URI
    // stored at launch time is paired here with "video".
    val videoRecordLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CaptureVideo()
    ) { success ->
        val uri = pendingVideoUri
        // The URI is staged only when the recording succeeded and a URI was stored at launch.
        if (success && uri != null) pendingMedia = uri to "video"
        // Always cleared, whether or not the recording succeeded.
        pendingVideoUri = null
    }

    // Shared by the LazyColumn and the auto-scroll effect, so both refer to the same scroll
    // position.
    val listState = rememberLazyListState()
    // Short alias for the colour scheme used throughout the screen.
    val cs = MaterialTheme.colorScheme

    // Extract messages list from the sealed uiState; empty when Loading or Error.
    val messages = (messagesState as? ListUiState.Success<Message>)?.items ?: emptyList()
    // The remember keys rebuild the derived state whenever any of the three inputs changes. While
    // searching, the list shows searchResults even if they are empty.
    val displayed by remember(messages, searchActive, searchResults) {
        derivedStateOf { if (searchActive) searchResults else messages }
    }

    // Re-runs when the message count changes or search opens or closes. It scrolls to the last
    // conversation item only when not searching, because that index is valid only for messages.
    // For example, 10 messages scroll to index 9. An edit that keeps the count the same does not
    // trigger a scroll.
    LaunchedEffect(messages.size, searchActive) {
        if (messages.isNotEmpty() && !searchActive) {
            listState.animateScrollToItem(messages.size - 1)
        }
    }

    // Show the pattern alert as a snackbar, enriched with type / confidence / rules /
    // severity so the user immediately grasps what was flagged, then dismiss it.
    // Keyed by the alert so the snackbar coroutine follows the Composition lifecycle.
    var patternIsWarning by remember { mutableStateOf(false) }
    // Keyed on the alert, so a new alert cancels the running coroutine and starts over. After
    // dismissPatternAlert sets it to null, the effect restarts and returns immediately.
    LaunchedEffect(patternAlert) {
        val alert = patternAlert ?: return@LaunchedEffect
        // Confidence is scaled and truncated, not rounded: 0.87 becomes "87%" and 0.999 becomes
        // "99%". A null confidence leaves out the percentage part.
        val confPct = alert.confidence?.let { "${(it * 100).toInt()}%" }
        // Colours the snackbar as an error at 0.8 and above. For example, 0.8 counts as a warning
        // and 0.79 does not, and a missing confidence counts as 0.
        patternIsWarning = (alert.confidence ?: 0f) >= 0.8f
        // The text is built in a fixed order: prefix, optional "(87% confiança) ", detection type
        // or pattern, " — " plus the first rule, and " [severity]".
        val msg = buildString {
            append(patternDetectedPrefix)
            if (confPct != null) append("($confPct confiança) ")
            // The raw pattern is used only when detectionType is null or blank.
            if (!alert.detectionType.isNullOrBlank()) append(alert.detectionType) else append(alert.pattern)
            // Only the first rule is considered. If that first rule is blank, nothing is appended,
            // even when later rules have text.
            alert.rules?.firstOrNull()?.takeIf { it.isNotBlank() }?.let { append(" — $it") }
            if (!alert.severity.isNullOrBlank()) append(" [${alert.severity}]")
        }
        // showSnackbar suspends until the snackbar is dismissed or times out, so the alert is
        // cleared only after the user has had a chance to see it.
        snackbarHostState.showSnackbar(msg)
        // Clearing the alert in the ViewModel sets patternAlert to null, which restarts this
        // effect into its early return.
        viewModel.dismissPatternAlert()
    }

    // The Scaffold's padding is applied to the body column, so the list sits between the top bar
    // and the composer.
    Scaffold(
        topBar = {
            if (selectionMode) {
                // Selection-mode top bar. Exposes bulk actions (copy / forward / delete)
                // instead of the usual chat-header chrome. The navigation icon cancels
                // selection (not the entire screen).
                TopAppBar(
                    title = {
                        Text("${selectedMessages.size}")
                    },
                    modifier = Modifier.testTag("chat_selection_topbar"),
                    navigationIcon = {
                        IconButton(onClick = { viewModel.clearSelection() }, modifier = Modifier.testTag("chat_selection_close")) {
                            Icon(imageVector = Icons.Filled.Close, contentDescription = "Cancelar seleção")
                        }
                    },
                    actions = {
                        IconButton(onClick = {
                            clipboard.setText(AnnotatedString(viewModel.selectedMessagesText()))
                        }, modifier = Modifier.testTag("chat_selection_copy")) {
                            // The ViewModel supplies the combined text of the selection. Copying
                            // leaves the selection in place.
                            Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = "Copiar seleccionadas")
                        }
                        IconButton(onClick = {
                            viewModel.beginForwardSelection()
                        }, modifier = Modifier.testTag("chat_selection_forward_all")) {
                            // The ForwardModal below appears only once forwardTarget is non-null.
                            // While selectionMode is true, its confirm goes to
                            // confirmForwardSelection.
                            Icon(imageVector = Icons.AutoMirrored.Filled.Forward, contentDescription = "Encaminhar seleccionadas")
                        }
                        IconButton(onClick = {
                            showBulkDeleteDialog = true
                        }, modifier = Modifier.testTag("chat_selection_delete")) {
                            // Only opens the confirmation dialog. Deletion happens in that
                            // dialog's confirm button.
                            Icon(imageVector = Icons.Filled.Delete, contentDescription = "Apagar seleccionadas", tint = cs.error)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = cs.surfaceVariant,
                        navigationIconContentColor = cs.onSurfaceVariant,
                        titleContentColor = cs.onSurfaceVariant,
                    ),
                )
            } else {
            // The normal header shows the peer label with the timer icon, a typing or presence
            // subtitle, and the call, search, pin, timer and location actions.
            TopAppBar(
                title = {
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // When the label is null, the title row shows only the optional timer
                            // icon.
                            peerLabel?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
                            if (disappearingTtl > 0L) {
                                Icon(Icons.Filled.Timer, contentDescription = null, tint = cs.primary, modifier = Modifier.size(14.dp))
                            }
                        }
                        // Typing indicator supports multiple simultaneous users (group case).
                        val typingLabel = when (typingNames.size) {
                            0 -> null
                            1 -> stringResource(R.string.chat_typing_single, typingNames.first())
                            2 -> stringResource(R.string.chat_typing_two, typingNames[0], typingNames[1])
                            else -> stringResource(R.string.chat_typing_many, typingNames.size)
                        }
                        // The subtitle priority is typing, then online, then last seen. If none of
                        // these apply, no subtitle is shown.
                        if (typingLabel != null) {
                            Text(typingLabel, style = MaterialTheme.typography.labelSmall, color = cs.primary)
                        } else if (peerPresence.state == ChatViewModel.PresenceState.ONLINE) {
                            Text("online", style = MaterialTheme.typography.labelSmall, color = cs.primary)
                        } else {
                            // When there is no lastSeenEpochMs, the subtitle is left empty.
                            peerPresence.lastSeenEpochMs?.let {
                                // formatLastSeen reads the clock during composition, so the shown
                                // gap refreshes only when this header recomposes.
                                Text(formatLastSeen(it), style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant)
                            }
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.desc_back_to_conversations))
                    }
                },
                actions = {
                    peerUserId?.let { peer ->
                        IconButton(onClick = { onStartCall(peer, false, null) }) {
                            // Call buttons exist only while peerUserId is known. The Boolean
                            // argument is false for the phone icon and true for the camera icon,
                            // and the third argument is always null here.
                            Icon(Icons.Filled.Call, contentDescription = null, tint = cs.primary)
                        }
                        IconButton(onClick = { onStartCall(peer, true, null) }) {
                            Icon(Icons.Filled.Videocam, contentDescription = null, tint = cs.primary)
                        }
                    }
                    IconButton(onClick = { viewModel.openSearch() }, modifier = Modifier.testTag("chat_search_button")) {
                        // Opening search switches the list to searchResults and shows
                        // MessageSearchBar above it.
                        Icon(Icons.Filled.Search, contentDescription = null)
                    }
                    IconButton(onClick = { showPinnedSheet = true }, modifier = Modifier.testTag("chat_pinned_button")) {
                        Icon(Icons.Filled.PushPin, contentDescription = null)
                    }
                    IconButton(onClick = { showDisappearingDialog = true }, modifier = Modifier.testTag("chat_timer_button")) {
                        Icon(Icons.Filled.Timer, contentDescription = null)
                    }
                    IconButton(onClick = onOpenLocation, modifier = Modifier.testTag("chat_location_button")) {
                        Icon(Icons.Filled.LocationOn, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = cs.background,
                    navigationIconContentColor = cs.onBackground,
                    titleContentColor = cs.onBackground,
                ),
            )
            }
        },
        bottomBar = {
            Column(Modifier.fillMaxWidth().background(cs.background)) {
                // Rendered first in the bottom column, so the error sits above the reply preview
                // and attachment bar.
                sendError?.let {
                    Text(
                        it,
                        modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 4.dp),
                        color = cs.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // Pending reply surfaced immediately above the input so the user
                // sees what they're quoting without scrolling back.
                replyTo?.let { reply ->
                    ReplyPreview(
                        message = reply,
                        onCancel = viewModel::cancelReply,
                    )
                }

                // Attachment bar (camera, gallery, audio, file, video), toggled from the input row.
                if (attachmentBarOpen) {
                    // The five lambdas are passed by position, so their order must match
                    // AttachmentBar's parameters. Reordering them would wire each button to the
                    // wrong action.
                    AttachmentBar(
                        // Camera
                        {
                            attachmentBarOpen = false
                            // The timestamp makes each capture file name unique in the cache
                            // directory. getUriForFile throws unless the authority
                            // "<package>.fileprovider" is a declared FileProvider whose paths
                            // cover this file.
                            val imgFile = File(context.cacheDir, "melletia_camera_${System.currentTimeMillis()}.jpg")
                            val uri = FileProvider.getUriForFile(
                                context, "${context.packageName}.fileprovider", imgFile,
                            )
                            // Must be stored before launch, because the TakePicture result
                            // callback receives only a Boolean.
                            pendingCameraUri = uri
                            cameraLauncher.launch(uri)
                        },
                        // Gallery
                        {
                            attachmentBarOpen = false
                            // The ImageAndVideo filter restricts the system picker to visual
                            // media. The callback then picks the type from the MIME type.
                            galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                        },
                        // Audio: opens the in-chat recorder sheet.
                        {
                            attachmentBarOpen = false
                            // Audio has no system launcher here. AudioRecorderSheet returns a URI
                            // that feeds the same pendingMedia path.
                            showAudioRecorder = true
                        },
                        // File
                        {
                            attachmentBarOpen = false
                            fileLauncher.launch("*/*")
                        },
                        // Video recording
                        {
                            attachmentBarOpen = false
                            // Created in the same way as the photo file, with an .mp4 extension,
                            // and exposed through the same FileProvider authority.
                            val videoFile = File(context.cacheDir, "melletia_video_${System.currentTimeMillis()}.mp4")
                            val uri = FileProvider.getUriForFile(
                                context, "${context.packageName}.fileprovider", videoFile,
                            )
                            // Stored before launch because CaptureVideo also reports only success.
                            pendingVideoUri = uri
                            videoRecordLauncher.launch(uri)
                        },
                    )
                }

                // The composer row holds the attach and emoji buttons, with the input taking the
                // remaining width through weight(1f).
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { attachmentBarOpen = !attachmentBarOpen }) {
                        Icon(Icons.Filled.AttachFile, contentDescription = "Anexar")
                    }
                    // The composer's emoji button inserts into the draft (no reaction target).
                    IconButton(onClick = {
                        emojiPickerTarget = null
                        showEmojiPicker = true
                    }) {
                        Icon(Icons.Filled.EmojiEmotions, contentDescription = null)
                    }
                    Box(Modifier.weight(1f)) {
                        // Each edit updates the local field, mirrors the text to the ViewModel,
                        // and sends a typing signal only for non-blank text. On send, the text is
                        // captured before draft is cleared, so send gets the typed value.
                        MessageInput(
                            value = draft,
                            onValueChange = {
                                draft = it
                                viewModel.onDraftChanged(it)
                                if (it.isNotBlank()) viewModel.onUserTyping()
                            },
                            onSend = {
                                val text = draft
                                draft = ""
                                viewModel.send(text)
                            },
                            sending = sending,
                        )
                    }
                }
            }
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState) { data ->
                Snackbar(
                    snackbarData = data,
                    containerColor = if (patternIsWarning) cs.error else cs.secondaryContainer,
                    contentColor = if (patternIsWarning) cs.onError else cs.onSecondaryContainer,
                    shape = RectangleShape,
                )
            }
        },
        containerColor = cs.background,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Quota warning banner.
            QuotaBanner(state = quotaState)

            // Shown between the quota banner and the list. resultsCount is the length of the same
            // list the body displays.
            if (searchActive) {
                MessageSearchBar(
                    query = searchQuery,
                    onQueryChange = viewModel::setSearchQuery,
                    onClose = viewModel::closeSearch,
                    resultsCount = searchResults.size,
                    loading = searchLoading,
                )
            }
            Box(Modifier.fillMaxSize()) {
                // Loading shows a spinner and Error shows its message. Success decides between the
                // two empty states and the list.
                when (val state = messagesState) {
                    is ListUiState.Loading -> Box(
                        Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) { CircularProgressIndicator(color = cs.primary) }
                    is ListUiState.Error -> EmptyStateView(
                        icon = Icons.AutoMirrored.Filled.Chat,
                        title = stringResource(R.string.chat_empty_load_failed),
                        subtitle = state.message,
                    )
                    is ListUiState.Success -> {
                // Two different empty states are possible. A conversation with no messages shows
                // the new-chat view, while a non-empty conversation whose search found nothing
                // shows the no-results view.
                if (messages.isEmpty()) EmptyStateView(
                    icon = Icons.AutoMirrored.Filled.Chat,
                    title = stringResource(R.string.chat_empty_new_title),
                    subtitle = stringResource(R.string.chat_empty_new_subtitle),
                ) else if (displayed.isEmpty()) EmptyStateView(
                    icon = Icons.AutoMirrored.Filled.Chat,
                    title = stringResource(R.string.chat_empty_no_results_title),
                    subtitle = stringResource(R.string.chat_empty_no_results_subtitle),
                ) else {
                    LazyColumn(
                        modifier = Modifier.testTag("chat_message_list"),
                        state = listState,
                        contentPadding = PaddingValues(vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // The id keys keep each row's state attached to its message when items are
                        // inserted or reordered. LazyColumn requires keys to be unique, so
                        // duplicate ids in displayed would throw.
                        items(displayed, key = { it.id }) { message ->
                            // Long-press opens the action sheet, or toggles the message while selecting.
                            MessageBubble(
                                message = message,
                                mediaRepository = viewModel.mediaRepo,
                                isSelected = message.id in selectedMessages,
                                onLongPress = {
                                    if (selectionMode) viewModel.toggleSelection(message.id) else actionTarget = message
                                },
                                onReactionClick = { emoji -> viewModel.toggleReaction(message, emoji) },
                                onViewOnceOpen = { viewModel.markMessageViewed(it.id) },
                            )
                        }
                    }
                }
                    }
                }
            }
        }
    }

    // Action sheet on long-press
    actionTarget?.let { target ->
        MessageActionSheet(
            message = target,
            onDismiss = { actionTarget = null },
            onReact = { emoji ->
                viewModel.toggleReaction(target, emoji)
            },
            onAction = { action ->
                when (action) {
                    // The sheet's onDismiss is the only thing here that clears actionTarget. None
                    // of these branches clears it directly.
                    MessageAction.Reply -> viewModel.beginReply(target)
                    // Only sets editTarget, so the edit dialog stays open even after the action
                    // sheet clears actionTarget.
                    MessageAction.Edit -> editTarget = target
                    // A single delete goes straight to the ViewModel, with none of the
                    // confirmation the bulk delete uses.
                    MessageAction.Delete -> viewModel.deleteMessage(target.id)
                    MessageAction.Forward -> viewModel.beginForward(target)
                    MessageAction.Info -> viewModel.openMessageInfo(target)
                    // Pin and Unpin share one toggle, so the result depends on the message's
                    // current pin state in the ViewModel.
                    MessageAction.Pin, MessageAction.Unpin -> viewModel.togglePin(target)
                    // The way into selection mode (copy, forward, delete several).
                    MessageAction.Select -> viewModel.enterSelectionMode(target.id)
                }
            },
            // Opens the emoji picker for this message while the action sheet
            // keeps owning the `actionTarget` lifecycle.
            onReactionPicker = {
                emojiPickerTarget = target
                showEmojiPicker = true
            },
        )
    }

    // In-app edit dialog launched from the action sheet's Edit button.
    editTarget?.let { target ->
        EditMessageDialog(
            initialContent = target.displayContent,
            onDismiss = { editTarget = null },
            onConfirm = { new ->
                onEditConfirmed(viewModel, target, new)
            },
        )
    }

    // The sheet lists the ViewModel's pinned messages, and unpinning there uses the same togglePin
    // as the action sheet.
    if (showPinnedSheet) {
        PinnedMessagesSheet(
            messages = pinned,
            onDismiss = { showPinnedSheet = false },
            onUnpin = { viewModel.togglePin(it) },
        )
    }

    // The current TTL is passed in seconds. Closing the dialog is left to its own onDismiss.
    if (showDisappearingDialog) {
        DisappearingTimerDialog(
            currentTtlSeconds = disappearingTtl,
            onSelect = { viewModel.setDisappearing(it) },
            onDismiss = { showDisappearingDialog = false },
        )
    }

    // In-chat audio recorder sheet. On send, the recording is handed to the
    // pending-media flow so the ViewLimit dialog opens for it.
    if (showAudioRecorder) {
        // Sending closes the recorder and stages the URI as "audio", so ViewLimitDialog opens next
        // just as it does for picked files.
        AudioRecorderSheet(
            onDismiss = { showAudioRecorder = false },
            onSend = { uri ->
                showAudioRecorder = false
                pendingMedia = uri to "audio"
            },
        )
    }

    // Forward modal — opened via the action sheet's Forward button or the selection toolbar.
    if (forwardTarget != null) {
        // The modal stays visible for as long as forwardTarget is non-null, whether the forward
        // was started from one message or from the selection bar.
        ForwardModal(
            targets = forwardConversations,
            onDismiss = {
                viewModel.cancelForward()
                // Also exit selection mode on dismiss so we don't leave the
                // user stuck in a half-selected state.
                if (selectionMode) viewModel.clearSelection()
            },
            onForward = { recipientIds ->
                // When `selectionMode` is active, the user was in bulk forward mode:
                // dispatch `confirmForwardSelection` for all selected messages.
                // Otherwise, fall back to the single-forward path.
                if (selectionMode) {
                    // Bulk path: the recipients receive every selected message.
                    viewModel.confirmForwardSelection(recipientIds)
                } else {
                    // Single path: the recipients receive the one message set through
                    // beginForward.
                    viewModel.confirmForward(recipientIds)
                }
            },
        )
    }

    // Message info sheet
    messageInfo?.let { info ->
        MessageInfoSheet(
            info = info,
            onDismiss = viewModel::closeMessageInfo,
        )
    }

    // Emoji picker modal. With a target message the emoji becomes a reaction;
    // without one it is appended to the draft.
    if (showEmojiPicker) {
        // The picker's routing depends on emojiPickerTarget at the moment an emoji is chosen, not
        // on how the picker was opened.
        EmojiPickerSheet(
            onEmojiSelected = { emoji ->
                val target = emojiPickerTarget
                if (target != null) {
                    // After the reaction is toggled the target is cleared, so a further pick from
                    // the same open picker goes into the draft instead of reacting again.
                    viewModel.toggleReaction(target, emoji)
                    emojiPickerTarget = null
                } else {
                    // The emoji is appended at the end of the draft, not at the cursor. For
                    // example, "hi" plus a picked emoji becomes "hi" followed by that emoji.
                    draft += emoji
                    // Mirrors the draft to the ViewModel, the same way typed edits do, but sends
                    // no typing signal.
                    viewModel.onDraftChanged(draft)
                }
            },
            onDismiss = {
                showEmojiPicker = false
                emojiPickerTarget = null
            },
        )
    }

    // Bulk delete confirm dialog for the current selection.
    if (showBulkDeleteDialog) {
        // Read on each recomposition, so confirming deletes the selection as it stood at the last
        // recomposition. The dialog's count shows the same value.
        val toDelete = selectedMessages
        // Confirming closes the dialog and deletes in one click. Cancel and an outside dismiss
        // only close it.
        AlertDialog(
            onDismissRequest = { showBulkDeleteDialog = false },
            title = { Text("Apagar mensagens") },
            text = { Text("Apagar ${toDelete.size} mensagens seleccionadas?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showBulkDeleteDialog = false
                        viewModel.deleteMessages(toDelete)
                    },
                    modifier = Modifier.testTag("chat_bulk_delete_confirm"),
                ) { Text("Confirmar") }
            },
            dismissButton = {
                TextButton(onClick = { showBulkDeleteDialog = false }) { Text("Cancelar") }
            },
            modifier = Modifier.testTag("chat_bulk_delete_dialog"),
        )
    }

    // Open the ViewLimit dialog once the user has picked a media file.
    pendingMedia?.let { (uri, type) ->
        ViewLimitDialog(
            onDismiss = { pendingMedia = null },
            onConfirm = { viewLimit ->
                viewModel.sendMedia(uri, type, viewLimit)
                pendingMedia = null
            },
        )
    }

}

/** Opens the emoji picker targeting [target]'s message. */
private fun openEmojiPicker(
    target: Message,
    emojiReactionTarget: MutableState<Message?>,
    showEmojiPicker: MutableState<Boolean>
) {
    // The target is set before the flag, so the picker's first composition already sees the
    // message to react to.
    emojiReactionTarget.value = target
    showEmojiPicker.value = true
}

/** Performs the confirmed edit of [target]'s content. */
private fun onEditConfirmed(viewModel: ChatViewModel, target: Message, newContent: String) {
    // Passes only the id and the new text. The dialog's onDismiss is what clears editTarget.
    viewModel.editMessage(target.id, newContent)
}

/** Confirms the forward picker: in selection mode the selected messages go to [ids],
 *  otherwise the single forward target does. */
private fun onForwardConfirmed(
    viewModel: ChatViewModel,
    selectionMode: State<Boolean>,
    ids: List<String>
) {
    // The same routing as the inline ForwardModal handler: it reads selectionMode at call time to
    // choose bulk or single forwarding.
    if (selectionMode.value) {
        viewModel.confirmForwardSelection(ids)
    } else {
        viewModel.confirmForward(ids)
    }
}

/** Routes a picked emoji: a reaction toggle when it targets a message, an insert into the draft
 *  otherwise. */
private fun onEmojiPicked(
    viewModel: ChatViewModel,
    emojiReactionTarget: MutableState<Message?>,
    draft: MutableState<String>,
    emoji: String
) {
    // Reads the target once so the same message is used for both the reaction and the reset.
    val target = emojiReactionTarget.value
    if (target != null) {
        viewModel.toggleReaction(target, emoji)
        emojiReactionTarget.value = null
    } else {
        // Appends to the held draft value and does not notify the ViewModel.
        draft.value = draft.value + emoji
    }
}

/** Sends confirmed staged media with its view limit. */
private fun onMediaSendConfirmed(
    viewModel: ChatViewModel,
    uri: Uri,
    type: String,
    pendingMedia: MutableState<Pair<Uri, String>?>,
    viewLimit: Int?
) {
    // Clears the staged pair first, which removes ViewLimitDialog before the send starts.
    pendingMedia.value = null
    viewModel.sendMedia(uri, type, viewLimit)
}

/**
 * Formats the elapsed gap between [lastSeenEpochMs] and now, using the largest whole unit
 * (minutes, hours or days). Every phrase comes from string resources.
 */
@Composable
private fun formatLastSeen(lastSeenEpochMs: Long): String {
    // A future timestamp is clamped to a gap of 0 and shows the "recent" phrase.
    val nowMs = System.currentTimeMillis()
    val delta = (nowMs - lastSeenEpochMs).coerceAtLeast(0L)
    // All three units come from the same gap, and the when below picks the first one that fits.
    val minutes = delta / 60_000L
    val hours = delta / 3_600_000L
    val days = delta / 86_400_000L
    return when {
        // Example: a 150,000 ms gap gives 2 minutes, and a 5,400,000 ms gap gives 90 minutes,
        // which moves on to 1 hour. A 90,000,000 ms gap gives 25 hours and falls through to 1 day.
        minutes < 1L -> stringResource(R.string.chat_presence_last_seen_recent)
        minutes < 60L -> stringResource(R.string.chat_presence_last_seen_minutes, minutes.toInt())
        hours < 24L -> stringResource(R.string.chat_presence_last_seen_hours, hours.toInt())
        else -> stringResource(R.string.chat_presence_last_seen_days, days.toInt())
    }
}

/**
 * Asks how many times the staged media may be viewed. Index 0 gives null (no limit), 1 gives one
 * view and 2 gives two, and the choice is passed to onConfirm without closing the dialog itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ViewLimitDialog(onDismiss: () -> Unit, onConfirm: (Int?) -> Unit) {
    // Starts at index 0, so confirming without changing the choice sends null, meaning no limit.
    var selectedIndex by remember { mutableStateOf(0) }
    // The labels and values lists are matched by index, so they must stay the same length and in
    // the same order. For example, selecting index 2 confirms the value 2.
    val options = listOf(
        stringResource(R.string.chat_view_limit_always),
        stringResource(R.string.chat_view_limit_once),
        stringResource(R.string.chat_view_limit_twice)
    )
    // null means the content can be viewed without a limit
    val values: List<Int?> = listOf(null, 1, 2)
    
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(values[selectedIndex]) }) {
                Text(stringResource(R.string.chat_view_limit_confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.chat_view_limit_cancel))
            }
        },
        title = { Text(stringResource(R.string.chat_view_limit_title)) },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(stringResource(R.string.chat_view_limit_description), style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.width(12.dp))
                SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
                    // The item shape uses each button's index and the total count, so the row's
                    // outer corners are rounded only on the first and last buttons.
                    options.forEachIndexed { index, option ->
                        SegmentedButton(
                            shape = SegmentedButtonDefaults.itemShape(index = index, count = options.size),
                            onClick = { selectedIndex = index },
                            selected = index == selectedIndex,
                            icon = { SegmentedButtonDefaults.Icon(active = index == selectedIndex) }
                        ) {
                            Text(option)
                        }
                    }
                }
            }
        }
    )
}

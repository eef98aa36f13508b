/*
 * Backs one chat screen: it merges stored messages and queued offline messages into one list
 * state, and runs sending, media upload, reactions, edits, deletion, forwarding, search and draft
 * saving against the repository and the local DAOs. Server results are written to the message DAO,
 * and the list updates through the DAO flows rather than being set directly. The init block starts
 * the first fetch, the socket collector, three peer-discovery routes and one-shot loads of the
 * TTL, pins, quota, draft and label. Several state flows are internal, and the socket collector
 * and draft tasks receive this ViewModel. Typing signals and draft saves run as cancellable jobs,
 * so each new keystroke replaces the pending one.
 */
package com.melletia.app.ui.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.data.repository.MelletiaRepository
import com.melletia.app.db.dao.ConversationDao
import com.melletia.app.db.dao.DraftDao
import com.melletia.app.db.dao.MessageDao
import com.melletia.app.db.dao.PendingMessageDao
import com.melletia.app.db.entity.MessageEntity
import com.melletia.app.db.entity.PendingMessageEntity
import com.melletia.app.domain.model.Conversation
import com.melletia.app.domain.model.Message
import com.melletia.app.domain.model.MessageReaction
import com.melletia.app.domain.model.ReadReceipt
import com.melletia.app.media.MediaRepository
import com.melletia.app.queue.MessageQueueWorker
import com.melletia.app.socket.MelletiaSocketEvent
import com.melletia.app.socket.SocketEventBus
import com.melletia.app.socket.SocketOutEvent
import com.melletia.app.ui.screens.chat.components.MediaQuota
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

@HiltViewModel
class ChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val repository: MelletiaRepository,
    private val socketEventBus: SocketEventBus,
    private val mediaRepository: MediaRepository,
    internal val messageDao: MessageDao,
    private val conversationDao: ConversationDao,
    internal val draftDao: DraftDao,
    internal val pendingMessageDao: PendingMessageDao,
    private val securePreferences: SecurePreferences,
    private val gson: Gson,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    /**
     * Construction fails with IllegalStateException when the argument is absent, so every flow
     * below can key on a non-null conversation id.
     */
    val conversationId: String = savedStateHandle.get<String>("conversationId")
        ?: error("ChatViewModel requires a conversationId navigation argument")
    /**
     * A missing label becomes an empty string, which makes resolvePeerLabelIfMissing look the
     * title up later.
     */
    private val initialPeerLabel: String = savedStateHandle.get<String>("peerLabel").orEmpty()

    val mediaRepo: MediaRepository get() = mediaRepository

    /** Live peer label — initialized from the nav arg and filled from the conversation entity when missing. */
    private val _peerLabelFlow = MutableStateFlow(initialPeerLabel)
    val peerLabelFlow: StateFlow<String> = _peerLabelFlow.asStateFlow()
    /**
     * A snapshot read of the current label; callers that need updates must collect peerLabelFlow
     * instead.
     */
    val peerLabel: String get() = _peerLabelFlow.value

    /**
     * Set to the failure message by refresh and reset to null on the next successful fetch.
     */
    private val _refreshError = MutableStateFlow<String?>(null)

    /**
     * Emits whenever either DAO flow emits. It starts as Loading and then only ever produces
     * Success, so failed fetches never show as an error state here. WhileSubscribed(5_000) keeps
     * the DAO queries alive for 5 s after the last collector leaves, so a quick resubscribe does
     * not restart them.
     */
    val uiState: StateFlow<ListUiState<Message>> = combine(
        messageDao.observeByConversation(conversationId),
        pendingMessageDao.observeByConversation(conversationId),
    ) { entities, pendings ->
        val mine = meId
        // Stored messages come first and pending ones are appended, so queued offline messages
        // always sit at the end of the list whatever their creation time. meId is read on each
        // emission, so isMine follows the current login at the next DB change.
        val messages = entities.map { it.toDomain(mine, gson) } + pendings.map { it.toDomain() }
        ListUiState.Success(messages)
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        ListUiState.Loading,
    )

    /**
     * Read from secure preferences on every access, with no caching; when it is null, no message
     * maps as mine.
     */
    internal val meId: String? get() = securePreferences.userId

    private val _sending = MutableStateFlow(false)
    val sending: StateFlow<Boolean> = _sending.asStateFlow()

    /**
     * One error slot shared by text and media send, reactions, edits, deletes, forwards and TTL
     * changes; a later failure overwrites an earlier message.
     */
    internal val _sendError = MutableStateFlow<String?>(null)
    val sendError: StateFlow<String?> = _sendError.asStateFlow()

    private val _draftText = MutableStateFlow("")
    val draftText: StateFlow<String> = _draftText.asStateFlow()

    private val _replyTo = MutableStateFlow<Message?>(null)
    val replyTo: StateFlow<Message?> = _replyTo.asStateFlow()

    /**
     * Per-conversation typing state: map of users currently typing. `typingUser` exposes
     * the first entry, `typingNames` all of them.
     */
    internal val _typingUsers = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * Takes the first name in the map's iteration order, or null when nobody is typing.
     */
    val typingUser: StateFlow<String?> = _typingUsers
        .map { it.values.firstOrNull() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** List of usernames currently typing in this conversation. */
    val typingNames: StateFlow<List<String>> = _typingUsers
        .map { it.values.toList() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Peer userId, learned from messages, socket events or the conversation lookup.
     * Passed to `sendMessage` as the recipient hint.
     */
    internal val _peerUserId = MutableStateFlow<String?>(null)
    /**
     * Filled by whichever source answers first: stored messages, the repository lookup, or socket
     * events through the internal flow. The message observer can later overwrite it.
     */
    val peerUserId: StateFlow<String?> = _peerUserId.asStateFlow()

    /** Peer presence state. */
    enum class PresenceState { ONLINE, OFFLINE, UNKNOWN }
    /**
     * lastSeenEpochMs is optional, so an OFFLINE state may come with no known last-seen time.
     */
    data class PeerPresence(val state: PresenceState, val lastSeenEpochMs: Long? = null)

    /**
     * Starts as UNKNOWN until presence information is written to it.
     */
    internal val _peerPresence = MutableStateFlow(PeerPresence(PresenceState.UNKNOWN))
    val peerPresence: StateFlow<PeerPresence> = _peerPresence.asStateFlow()

    /** Multi-select state for messages. */
    private val _selectionMode = MutableStateFlow(false)
    val selectionMode: StateFlow<Boolean> = _selectionMode.asStateFlow()

    /**
     * Holds message ids, not messages; the list-based helpers below resolve them against the
     * loaded Success list.
     */
    private val _selectedMessages = MutableStateFlow<Set<String>>(emptySet())
    val selectedMessages: StateFlow<Set<String>> = _selectedMessages.asStateFlow()

    /** Pinned messages for this conversation. Refreshed via [loadPinned]. */
    private val _pinned = MutableStateFlow<List<Message>>(emptyList())
    val pinned: StateFlow<List<Message>> = _pinned.asStateFlow()

    /** Disappearing-messages TTL (0 = off). Loaded once on init. */
    private val _disappearingTtl = MutableStateFlow(0L)
    /**
     * setDisappearing stores the same value it sent, in seconds, and only after the server accepts
     * it.
     */
    val disappearingTtl: StateFlow<Long> = _disappearingTtl.asStateFlow()

    // --- In-conversation search ---
    private val _searchActive = MutableStateFlow(false)
    val searchActive: StateFlow<Boolean> = _searchActive.asStateFlow()
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    private val _searchResults = MutableStateFlow<List<Message>>(emptyList())
    val searchResults: StateFlow<List<Message>> = _searchResults.asStateFlow()
    private val _searchLoading = MutableStateFlow(false)
    val searchLoading: StateFlow<Boolean> = _searchLoading.asStateFlow()
    /**
     * The in-flight debounced search. Each new query cancels it, and so does closeSearch.
     */
    private var searchJob: kotlinx.coroutines.Job? = null

    // --- Forward ---
    internal val _forwardTarget = MutableStateFlow<Message?>(null)
    val forwardTarget: StateFlow<Message?> = _forwardTarget.asStateFlow()
    /**
     * Shared by both forward flows as the list of possible destinations; the list is empty until
     * the repository emits.
     */
    val forwardConversations: StateFlow<List<Conversation>> =
        repository.observeConversations()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // --- Read receipts / message info ---
    private val _messageInfo = MutableStateFlow<MessageInfo?>(null)
    val messageInfo: StateFlow<MessageInfo?> = _messageInfo.asStateFlow()

    /**
     * loading is true while the receipts request runs. On failure, error is set and receipts stay
     * empty.
     */
    data class MessageInfo(
        val messageId: String,
        val loading: Boolean,
        val receipts: List<ReadReceipt>,
        val error: String? = null,
    )

    // --- Pattern alerts ---
    data class PatternAlert(
        val messageId: String?,
        val pattern: String,
        val severity: String?,
        val confidence: Float?,
        val detectionType: String?,
        val rules: List<String>?,
    )
    internal val _patternAlert = MutableStateFlow<PatternAlert?>(null)
    val patternAlert: StateFlow<PatternAlert?> = _patternAlert.asStateFlow()
    /**
     * Only clears the alert; nothing else in this method touches other state.
     */
    fun dismissPatternAlert() { _patternAlert.value = null }

    /** Marks a message as viewed locally and notifies the server. */
    fun markMessageViewed(messageId: String) {
        // The local record is updated on IO first, so the UI changes at once; a server failure is
        // swallowed by runCatching and the local mark stays in place.
        viewModelScope.launch {
            // Optimistic local update
            withContext(Dispatchers.IO) { markMessageViewedRecord(messageId) }
            runCatching { repository.markMessageViewed(messageId) }
        }
    }

    // --- Media quota ---
    private val _quotaState = MutableStateFlow(MediaQuota())
    val quotaState: StateFlow<MediaQuota> = _quotaState.asStateFlow()

    /**
     * Each call below launches its own coroutine (resolvePeerLabelIfMissing may return at once),
     * so they run concurrently and their order does not order their results. Fields declared below
     * this block, such as the typing and draft jobs, are initialized only after it runs, so
     * nothing called here may touch them.
     */
    init {
        refresh()
        observeSocket()
        observePeerFromMessages()
        resolvePeerFromConversations()
        loadDisappearing()
        loadPinned()
        refreshQuota()
        loadDraft()
        resolvePeerLabelIfMissing()
    }

    fun enterSelectionMode(messageId: String) {
        _selectionMode.value = true
        _selectedMessages.value = setOf(messageId)
    }

    /**
     * A new set is built each time so the StateFlow sees a changed value. Removing the last id
     * also leaves selection mode, but adding an id while the mode is off does not turn it on.
     */
    fun toggleSelection(messageId: String) {
        val current = _selectedMessages.value.toMutableSet()
        if (messageId in current) current.remove(messageId) else current.add(messageId)
        _selectedMessages.value = current
        if (current.isEmpty()) _selectionMode.value = false
    }

    fun clearSelection() {
        _selectionMode.value = false
        _selectedMessages.value = emptySet()
    }

    /** True when any selected message is mine and was sent within the last 24h. */
    fun canDeleteForEveryone(): Boolean {
        // Uses any, not all: one qualifying message is enough. The window is 86,400,000 ms, so a
        // message created 23 h ago passes and one from 25 h ago fails. Messages with no timestamp
        // or an unparseable one never qualify, and while the list is still Loading the result is
        // false.
        val ids = _selectedMessages.value
        if (ids.isEmpty()) return false
        val list = (uiState.value as? ListUiState.Success<Message>)?.items.orEmpty()
        val now = System.currentTimeMillis()
        val windowMs = 24L * 60L * 60L * 1000L
        val candidates = list.filter { it.id in ids }
        return candidates.any { msg ->
            if (!msg.isMine) return@any false
            val created = msg.createdAt ?: return@any false
            try {
                val ts = java.time.Instant.parse(created).toEpochMilli()
                (now - ts) < windowMs
            } catch (_: Throwable) { false }
        }
    }

    /** Deletes the given messages locally; if [forEveryone] is true, also on the server. Clears selection. */
    fun deleteMessages(ids: Set<String>, forEveryone: Boolean = false) {
        // Local rows are removed first, whatever the server says. Each server delete is wrapped on
        // its own in runCatching, so one failure does not stop the others and no error is shown.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                ids.forEach { id -> deleteMessageRecord(id) }
            }
            if (forEveryone) {
                ids.forEach { id -> runCatching { repository.deleteMessage(id, true) } }
            }
            clearSelection()
        }
    }

    /** Returns concatenated text content of selected messages for clipboard copy. */
    fun selectedMessagesText(): String {
        // The text follows the order of the loaded list, not the order in which messages were
        // selected.
        val ids = _selectedMessages.value
        val all = (uiState.value as? ListUiState.Success<Message>)?.items.orEmpty()
        return all.filter { it.id in ids }.joinToString("\n") { it.displayContent }
    }

    /** Open the forward picker for the FIRST selected message. */
    fun beginForwardSelection() {
        // "First" means the earliest match in the loaded list. If no selected id is found there,
        // the forward target is left unchanged.
        val ids = _selectedMessages.value
        if (ids.isEmpty()) return
        val all = (uiState.value as? ListUiState.Success<Message>)?.items.orEmpty()
        _forwardTarget.value = all.firstOrNull { it.id in ids } ?: return
    }

    /**
     * Forwards every selected id, one after another, to all targets, even though the picker shows
     * only one message. Each failure overwrites _sendError, and the selection and target are
     * cleared either way.
     */
    fun confirmForwardSelection(targetConversationIds: List<String>) {
        val ids = _selectedMessages.value
        // Empty input ends the whole flow at once, clearing both the selection and the picker.
        if (ids.isEmpty() || targetConversationIds.isEmpty()) { clearSelection(); _forwardTarget.value = null; return }
        viewModelScope.launch {
            ids.forEach { id ->
                repository.forwardMessage(id, targetConversationIds)
                    .onFailure { _sendError.value = it.message ?: "Falha ao encaminhar" }
            }
            clearSelection()
            _forwardTarget.value = null
        }
    }

    fun openSearch() {
        _searchActive.value = true
    }

    /**
     * Cancelling the job prevents a late result from filling the list again after search closes.
     */
    fun closeSearch() {
        _searchActive.value = false
        _searchQuery.value = ""
        _searchResults.value = emptyList()
        _searchLoading.value = false
        searchJob?.cancel()
    }

    /**
     * Queries shorter than 3 characters clear results and make no request. For longer queries, the
     * request waits 350 ms, and any new keystroke cancels that wait. So typing "abc" then "abcd"
     * within 350 ms sends only the "abcd" search.
     */
    fun setSearchQuery(q: String) {
        _searchQuery.value = q
        searchJob?.cancel()
        if (q.length < 3) {
            _searchResults.value = emptyList()
            _searchLoading.value = false
            return
        }
        _searchLoading.value = true
        searchJob = viewModelScope.launch {
            kotlinx.coroutines.delay(350)
            repository.searchMessages(q, conversationId)
                .onSuccess { hits ->
                    _searchResults.value = hits.map { it.message }
                    _searchLoading.value = false
                }
                .onFailure {
                    // Fallback: client-side filter over the loaded list.
                    val all = (uiState.value as? ListUiState.Success<Message>)?.items.orEmpty()
                    // The fallback is a case-insensitive substring match over messages already
                    // loaded, so it cannot find older history the server would return.
                    _searchResults.value = all.filter { it.displayContent.contains(q, ignoreCase = true) }
                    _searchLoading.value = false
                }
        }
    }

    /**
     * The single-message path; it does not read or change the multi-select state.
     */
    fun beginForward(message: Message) {
        _forwardTarget.value = message
    }

    fun cancelForward() { _forwardTarget.value = null }

    /**
     * The picker is closed after the attempt whether it succeeded or failed; failure shows only
     * through _sendError.
     */
    fun confirmForward(targetConversationIds: List<String>) {
        val msg = _forwardTarget.value ?: return
        if (targetConversationIds.isEmpty()) { _forwardTarget.value = null; return }
        viewModelScope.launch {
            repository.forwardMessage(msg.id, targetConversationIds)
                .onFailure { _sendError.value = it.message ?: "Falha ao encaminhar" }
            _forwardTarget.value = null
        }
    }

    /**
     * The sheet opens at once in a loading state and is replaced by the result for this message
     * id.
     */
    fun openMessageInfo(message: Message) {
        _messageInfo.value = MessageInfo(messageId = message.id, loading = true, receipts = emptyList())
        viewModelScope.launch {
            repository.getMessageReceipts(message.id)
                .onSuccess { receipts ->
                    _messageInfo.value = MessageInfo(messageId = message.id, loading = false, receipts = receipts)
                }
                .onFailure {
                    _messageInfo.value = MessageInfo(messageId = message.id, loading = false, receipts = emptyList(), error = it.message ?: "Falha ao obter recibos")
                }
        }
    }

    fun closeMessageInfo() { _messageInfo.value = null }

    /** Fetch server-side media quota. */
    fun refreshQuota() {
        // A failed or null quota fetch keeps the previous MediaQuota value.
        viewModelScope.launch {
            val quota = runCatching { mediaRepo.getQuota() }.getOrNull() ?: return@launch
            _quotaState.value = MediaQuota(quota.usedBytes, quota.totalBytes)
        }
    }

    /**
     * Best-effort fallback: while `peerUserId` is unknown, look it up via the repository,
     * up to 3 attempts with a growing delay between them.
     */
    private fun resolvePeerFromConversations() {
        // Delays are 2 s after the first attempt and 4 s after the second, with none after the
        // third, so the lookup waits at most about 6 s plus the call time. The loop stops as soon
        // as any source has filled the id, and a late result never overwrites one set meanwhile.
        viewModelScope.launch {
            for (attempt in 0 until 3) {
                if (_peerUserId.value != null) return@launch
                repository.resolvePeerUserId(conversationId)
                    .onSuccess { id -> if (id != null && _peerUserId.value == null) _peerUserId.value = id }
                if (_peerUserId.value == null && attempt < 2) {
                    kotlinx.coroutines.delay(2_000L * (attempt + 1))
                }
            }
        }
    }

    /** If the screen was opened without a peerLabel, resolve it from the cached conversation. */
    private fun resolvePeerLabelIfMissing() {
        // A label passed by navigation always wins, so no lookup runs at all.
        if (initialPeerLabel.isNotBlank()) return
        viewModelScope.launch {
            val cached = conversationDao.findById(conversationId)
            if (cached != null && cached.title.isNotBlank()) {
                if (_peerLabelFlow.value.isBlank()) _peerLabelFlow.value = cached.title
            } else {
                // Trigger a sync to populate the local conversation cache.
                repository.getConversations()
                // Reads the cache again after the sync, and writes the title only if the label is
                // still blank, so it does not overwrite a value set in the meantime.
                val refreshed = conversationDao.findById(conversationId)
                if (refreshed != null && refreshed.title.isNotBlank() && _peerLabelFlow.value.isBlank()) {
                    _peerLabelFlow.value = refreshed.title
                }
            }
        }
    }

    /** Learns the peer's userId from messages sent by others in this conversation. */
    private fun observePeerFromMessages() {
        // Takes the first stored row whose sender differs from meId; when meId is null, every
        // sender differs, so the first row's sender is taken. It writes whenever that sender
        // differs from the current value, overriding the other sources.
        viewModelScope.launch {
            messageDao.observeByConversation(conversationId).collect { entities ->
                val mine = meId
                val peer = entities.firstOrNull { it.senderId != mine }
                if (peer != null && _peerUserId.value != peer.senderId) {
                    _peerUserId.value = peer.senderId
                }
            }
        }
    }

    /** Triggers a fresh fetch. Failure leaves the cached list untouched. */
    fun refresh() {
        // Fetched messages are upserted so the UI updates through the DAO flow. The unread badge
        // is cleared only when the mark-read call succeeds; a failure there is ignored.
        viewModelScope.launch {
            repository.getMessages(conversationId)
                .onSuccess { messages ->
                    _refreshError.value = null
                    persist(messages)
                    // Opening the chat reads the peer's messages: marking the newest unread one
                    // marks those before it too (the server tells the peer), and clears the badge.
                    messages.lastOrNull { !it.isMine && !it.isRead }?.let { unread ->
                        repository.markMessageRead(unread.id).onSuccess { conversationDao.clearUnread(conversationId) }
                    }
                }
                .onFailure { error ->
                    _refreshError.value = error.message ?: "Erro de rede"
                }
        }
    }

    /**
     * A failed load leaves the TTL at 0, so disappearing messages show as off.
     */
    private fun loadDisappearing() {
        viewModelScope.launch {
            repository.getDisappearing(conversationId).onSuccess { _disappearingTtl.value = it }
        }
    }

    /**
     * A peer's message that arrives while this chat is open is read: the peer is told, and the
     * unread that SocketDbBridge counts before it stores the message is cleared once it is stored.
     */
    internal fun readOnArrival(messageId: String) {
        // The read mark goes out on the socket first. The coroutine then suspends until the
        // message row appears in the DAO, because clearing earlier would be undone by the unread
        // count that is added when the row is stored. If the row never arrives, it waits until the
        // ViewModel is cleared.
        socketEventBus.emit(SocketOutEvent.MarkRead(messageId))
        viewModelScope.launch {
            messageDao.observeByConversation(conversationId).first { rows -> rows.any { it.id == messageId } }
            conversationDao.clearUnread(conversationId)
        }
    }

    /**
     * A failed load keeps the previous pinned list.
     */
    fun loadPinned() {
        viewModelScope.launch {
            repository.getPinnedMessages(conversationId).onSuccess { _pinned.value = it }
        }
    }

    /** Sends a text message. When offline, persists to PendingMessageEntity instead. */
    fun send(text: String) {
        // _sending is set synchronously before the launch, so a second tap on the main thread is
        // rejected while a send is in flight. Blank text after trimming is ignored.
        val content = text.trim()
        if (content.isEmpty() || _sending.value) return
        _sendError.value = null
        _sending.value = true
        // Flush any pending typing-stop so the peer doesn't see a stuck indicator.
        stopTypingNow()
        viewModelScope.launch {
            // Offline messages get a random UUID and appear at the end of uiState through the
            // pending DAO flow; the worker is enqueued to deliver them later.
            if (!isNetworkAvailable()) {
                // Enqueue for later delivery.
                val pending = PendingMessageEntity(
                    id = UUID.randomUUID().toString(),
                    conversationId = conversationId,
                    content = content,
                    type = "text",
                    attachmentUri = null,
                    createdAt = Instant.now().toString(),
                )
                withContext(Dispatchers.IO) { pendingMessageDao.insert(pending) }
                MessageQueueWorker.enqueue(appContext)
                clearDraftAfterSend()
                _replyTo.value = null
                _sending.value = false
                return@launch
            }

            // Passes the known peer id and the reply id. The draft and reply are cleared only on
            // success, so the user can retry after a failure, and _sending is reset in both cases.
            repository.sendMessage(conversationId, content, _peerUserId.value, _replyTo.value?.id)
                .onSuccess { sent ->
                    persist(listOf(sent))
                    clearDraftAfterSend()
                    _replyTo.value = null
                }
                .onFailure { error -> _sendError.value = error.message ?: "Falha ao enviar" }
            _sending.value = false
        }
    }

    /** Uploads the media and sends a media message. */
    fun sendMedia(uri: Uri, type: String, viewLimit: Int? = null) {
        // Two steps: the upload, then a message that references the returned key and thumbnail
        // key. A failed upload skips the send, and the quota is refreshed after every attempt,
        // failed ones included.
        if (_sending.value) return
        _sendError.value = null
        _sending.value = true
        stopTypingNow()
        viewModelScope.launch {
            runCatching { mediaRepository.uploadMedia(uri, type, conversationId) }
                .onSuccess { ref ->
                    repository.sendMediaMessage(
                        conversationId = conversationId,
                        mediaKey = ref.key,
                        mediaType = type,
                        thumbnailKey = ref.thumbnailKey,
                        viewLimit = viewLimit,
                    )
                        .onSuccess { sent ->
                            persist(listOf(sent))
                            _replyTo.value = null
                        }
                        .onFailure { error -> _sendError.value = error.message ?: "Falha ao enviar media" }
                }
                .onFailure { error -> _sendError.value = error.message ?: "Falha ao carregar media" }
            _sending.value = false
            // Refresh quota after each upload.
            refreshQuota()
        }
    }

    fun dismissSendError() { _sendError.value = null }

    fun beginReply(message: Message) { _replyTo.value = message }
    fun cancelReply() { _replyTo.value = null }

    /** Optimistic reaction toggle. Updates local DB before hitting the network. */
    fun toggleReaction(message: Message, emoji: String) {
        // The current state comes from the passed Message snapshot. For example, if my thumbs-up
        // is present, it is removed locally and removeReaction is called; if that fails, it is
        // added back and the error is shown.
        val meReacted = message.reactions.firstOrNull { it.emoji == emoji }?.mine == true
        viewModelScope.launch {
            patchReactionsInDao(message.id, emoji, addedByMe = !meReacted)
            val result = if (meReacted) repository.removeReaction(message.id, emoji)
            else repository.reactToMessage(message.id, emoji)
            result.onFailure {
                // Revert optimistic flip
                patchReactionsInDao(message.id, emoji, addedByMe = meReacted)
                _sendError.value = it.message ?: "Falha ao reagir"
            }
        }
    }

    /**
     * Blank edits are ignored rather than deleting the message. The local row changes only after
     * the server returns the updated message, with no optimistic update.
     */
    fun editMessage(messageId: String, newContent: String) {
        val content = newContent.trim()
        if (content.isEmpty()) return
        viewModelScope.launch {
            repository.editMessage(messageId, content, conversationId, _peerUserId.value)
                .onSuccess { updated -> withContext(Dispatchers.IO) { applyMessageEdit(updated) } }
                .onFailure { _sendError.value = it.message ?: "Falha ao editar" }
        }
    }

    /**
     * Unlike deleteMessages, this asks the server first and removes the local row only on success.
     */
    fun deleteMessage(messageId: String) {
        viewModelScope.launch {
            repository.deleteMessage(messageId)
                .onSuccess { withContext(Dispatchers.IO) { deleteMessageRecord(messageId) } }
                .onFailure { _sendError.value = it.message ?: "Falha ao apagar" }
        }
    }

    /**
     * The new pin state is the inverse of the snapshot passed in, so a stale Message can pin an
     * item that is already pinned.
     */
    fun togglePin(message: Message) {
        viewModelScope.launch { runTogglePin(message, !message.isPinned) }
    }

    /**
     * A direct forward; it leaves _forwardTarget and the selection untouched.
     */
    fun forwardMessage(messageId: String, targetConversationIds: List<String>) {
        if (targetConversationIds.isEmpty()) return
        viewModelScope.launch {
            repository.forwardMessage(messageId, targetConversationIds)
                .onFailure { _sendError.value = it.message ?: "Falha ao encaminhar" }
        }
    }

    fun setDisappearing(ttlSeconds: Long) {
        viewModelScope.launch {
            repository.setDisappearing(conversationId, ttlSeconds)
                .onSuccess { _disappearingTtl.value = ttlSeconds }
                .onFailure { _sendError.value = it.message ?: "Falha ao definir tempo" }
        }
    }

    // Debounced "user is typing" emitter. We send TypingStart only after the user has
    // been typing for 500ms, then a TypingStop after 2s of idle input.
    private var typingActive = false
    /**
     * typingActive is true between a TypingStart and its TypingStop. It and these jobs are only
     * touched from the main thread through viewModelScope.
     */
    private var typingStartDebounceJob: kotlinx.coroutines.Job? = null
    private var typingStopJob: kotlinx.coroutines.Job? = null

    /**
     * Trace: a keystroke at 0 ms schedules start at 500 and stop at 2000. Another keystroke at 300
     * leaves the start job running but moves stop to 2300. So TypingStart goes out at 500 and
     * TypingStop at 2300 if input stops. The stop fires only if a start was actually sent.
     */
    fun onUserTyping() {
        if (!typingActive && typingStartDebounceJob?.isActive != true) {
            typingStartDebounceJob?.cancel()
            typingStartDebounceJob = viewModelScope.launch {
                delay(500)
                typingActive = true
                socketEventBus.emit(SocketOutEvent.TypingStart(conversationId))
            }
        }
        typingStopJob?.cancel()
        typingStopJob = viewModelScope.launch {
            delay(2_000)
            if (typingActive) {
                typingActive = false
                socketEventBus.emit(SocketOutEvent.TypingStop(conversationId))
            }
        }
    }

    /**
     * If the 500 ms debounce has not fired yet, cancelling it means no start or stop is sent at
     * all.
     */
    private fun stopTypingNow() {
        typingStartDebounceJob?.cancel()
        typingStopJob?.cancel()
        if (typingActive) {
            typingActive = false
            socketEventBus.emit(SocketOutEvent.TypingStop(conversationId))
        }
    }

    /** Subscribes to the [SocketEventBus] and reacts to events for this conversation. */
    private fun observeSocket() {
        // The collector gets this ViewModel and runs until viewModelScope is cancelled.
        viewModelScope.launch { socketEventBus.events.collect(ObserveSocketCollector(this@ChatViewModel)) }
        // The snapshot asked for when the socket connected went by before this chat opened, so the
        // peer's presence is asked for again once the peer is known.
        viewModelScope.launch { _peerUserId.first { it != null }; socketEventBus.emit(SocketOutEvent.PresenceRequest) }
    }

    /**
     * An upsert, so fetching the same messages again replaces rows instead of duplicating them; an
     * empty list skips the DB call.
     */
    private suspend fun persist(messages: List<Message>) {
        if (messages.isEmpty()) return
        val entities = messages.map { it.toEntity() }
        withContext(Dispatchers.IO) { messageDao.upsertAll(entities) }
    }

    /** Optimistic flip of the reaction list in the local cache. */
    private suspend fun patchReactionsInDao(messageId: String, emoji: String, addedByMe: Boolean) {
        // With no logged-in user id, nothing is patched locally, but the caller still makes the
        // network call.
        val myId = meId ?: return
        withContext(Dispatchers.IO) {
            val current = messageDao.findById(messageId) ?: return@withContext
            val list = current.reactionsJson?.let { decodeReactions(it) }?.toMutableList() ?: mutableListOf()
            if (addedByMe) {
                // Adding is idempotent: the same user can hold a given emoji only once.
                if (list.none { it.emoji == emoji && it.userId == myId }) {
                    list.add(MelletiaSocketEvent.Reaction(emoji, myId))
                }
            } else {
                list.removeAll { it.emoji == emoji && it.userId == myId }
            }
            // An empty list is stored as null, the same form toEntity writes for a message with no
            // reactions.
            messageDao.setReactions(messageId, list.takeIf { it.isNotEmpty() }?.let { gson.toJson(it) })
        }
    }

    /**
     * Malformed JSON, or JSON that decodes to null, becomes an empty list, so a corrupt column
     * reads as no reactions.
     */
    private fun decodeReactions(json: String): List<MelletiaSocketEvent.Reaction> =
        runCatching {
            gson.fromJson<List<MelletiaSocketEvent.Reaction>>(
                json,
                object : TypeToken<List<MelletiaSocketEvent.Reaction>>() {}.type,
            )
        }.getOrNull().orEmpty()

    /**
     * When no draft is stored, the composer keeps its empty text.
     */
    private fun loadDraft() {
        viewModelScope.launch {
            val draft = withContext(Dispatchers.IO) { loadSavedDraft() }
            if (draft != null) _draftText.value = draft.content
        }
    }

    private var draftSaveJob: kotlinx.coroutines.Job? = null
    /**
     * Saves are debounced (see [DraftChangedTask]), and each change cancels the pending save. Blank
     * text deletes the stored draft instead of saving whitespace.
     */
    fun onDraftChanged(text: String) {
        // The visible text updates at once; only the DB write is deferred and can be cancelled.
        _draftText.value = text
        draftSaveJob?.cancel()
        draftSaveJob = viewModelScope.launch { DraftChangedTask(text, this@ChatViewModel).persist() }
    }

    /**
     * The pending save is cancelled before deleting, so a debounced write cannot store the sent
     * text again afterwards.
     */
    private suspend fun clearDraftAfterSend() {
        draftSaveJob?.cancel()
        _draftText.value = ""
        withContext(Dispatchers.IO) { draftDao.delete(conversationId) }
    }

    /** Saves the current draft on a scope that outlives this ViewModel. */
    private fun persistDraftImmediately() {
        // The text is captured before launching, and the debounced job is cancelled so only this
        // final value is written.
        draftSaveJob?.cancel()
        val text = _draftText.value
        GlobalScope.launch(Dispatchers.IO) { PersistDraftTask(text, this@ChatViewModel).persist() }
    }

    /**
     * viewModelScope is cancelled when the ViewModel is cleared, so the final typing stop and
     * draft save cannot rely on it.
     */
    override fun onCleared() {
        super.onCleared()
        stopTypingNow()
        persistDraftImmediately()
    }

    /**
     * Any active network counts as online if it reports the INTERNET capability, even if it is not
     * validated. No active network or no capabilities counts as offline, while a missing
     * ConnectivityManager counts as online.
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return true // assume online if we can't check
        val active = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(active) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Reaction rows are grouped by emoji. For example, rows (a,u1), (a,u2), (b,u1) with me as u1
     * become a with count 2, mine true, and b with count 1, mine true.
     */
    private fun MessageEntity.toDomain(currentUserId: String?, gson: Gson): Message {
        val raw = reactionsJson?.let {
            runCatching {
                gson.fromJson<List<MelletiaSocketEvent.Reaction>>(
                    it,
                    object : TypeToken<List<MelletiaSocketEvent.Reaction>>() {}.type,
                )
            }.getOrNull().orEmpty()
        }.orEmpty()
        val grouped = raw.groupBy { it.emoji }.map { (emoji, list) ->
            MessageReaction(
                emoji,
                list.size,
                currentUserId != null && list.any { it.userId == currentUserId },
                list.map { it.userId },
            )
        }
        // Arguments are positional, so they must match the Message constructor order exactly; a
        // reordered parameter of the same type would compile and silently swap values.
        return Message(
            id,
            conversationId,
            senderId,
            currentUserId != null && senderId == currentUserId,
            content,
            false,
            createdAt,
            messageType,
            readAt != null,
            deliveredAt != null,
            replyToId,
            editedAt,
            isPinned,
            grouped,
            mediaUrl,
            thumbnailUrl,
            mediaType,
            null,
            mediaSize,
            viewLimit,
            viewedCount,
        )
    }

    private fun Message.toEntity(): MessageEntity = MessageEntity(
        id,
        conversationId,
        senderId,
        displayContent,
        createdAt,
        messageType,
        if (isRead) createdAt else null,
        if (isDelivered) createdAt else null,
        editedAt != null,
        editedAt,
        isPinned,
        reactions.flatMap { r -> r.users.map { MelletiaSocketEvent.Reaction(r.emoji, it) } }.takeIf { it.isNotEmpty() }?.let { gson.toJson(it) },
        replyToId,
        mediaUrl,
        mediaMimeType,
        mediaSize,
        thumbnailUrl,
        null,
        viewLimit,
        viewedCount,
    )

    /** Local representation for a message that's still in the pending queue. */
    private fun PendingMessageEntity.toDomain(): Message = Message(
        id,
        conversationId,
        meId.orEmpty(),
        true,
        content,
        false,
        null,
        type,
        false,
        false,
        null,
        null,
        false,
        emptyList(),
        null,
        null,
        null,
        null,
        null,
    )
}

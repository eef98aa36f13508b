package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.remote.dto.ContactInviteLinkResponse
import com.melletia.app.data.repository.MelletiaRepository
import com.melletia.app.domain.model.Contact
import com.melletia.app.location.LocationRepository
import com.melletia.app.location.LocationSource
import com.melletia.app.socket.MelletiaSocketEvent
import com.melletia.app.socket.SocketEventBus
import com.melletia.app.ui.screens.contacts.InviteLinkDispatcher
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

@HiltViewModel
open class ContactsViewModel @Inject constructor(
    private val repository: MelletiaRepository,
    private val socketEventBus: SocketEventBus,
    private val inviteLinkDispatcher: InviteLinkDispatcher,
    private val locationRepository: LocationRepository,
    private val locationSource: LocationSource,
) : ViewModel() {

    private val _uiState = MutableStateFlow<ListUiState<Contact>>(ListUiState.Loading)
    val uiState: StateFlow<ListUiState<Contact>> = _uiState.asStateFlow()

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    /** Backend directory search state — independent from the in-memory local filter. */
    private val _searchState = MutableStateFlow<DirectorySearchState>(DirectorySearchState.Idle)
    val searchState: StateFlow<DirectorySearchState> = _searchState.asStateFlow()

    /** Id of the user currently being added (drives spinner + dedup). */
    private val _pendingAddUserId = MutableStateFlow<String?>(null)
    val pendingAddUserId: StateFlow<String?> = _pendingAddUserId.asStateFlow()

    private val _actionState =
        MutableStateFlow<ContactActionState>(ContactActionState.Idle)
    val actionState: StateFlow<ContactActionState> = _actionState.asStateFlow()

    /** Estado do meu QR. */
    private val _qrLoadState = MutableStateFlow<QrLoadState>(QrLoadState.Idle)
    val qrLoadState: StateFlow<QrLoadState> = _qrLoadState.asStateFlow()

    private val _qrScanState = MutableStateFlow<QrScanState>(QrScanState.Idle)
    val qrScanState: StateFlow<QrScanState> = _qrScanState.asStateFlow()

    /** Último link gerado com [generateInviteLink]. */
    private val _inviteLinkState = MutableStateFlow<ContactInviteLinkResponse?>(null)
    val inviteLinkState: StateFlow<ContactInviteLinkResponse?> = _inviteLinkState.asStateFlow()

    private val _locationShareState =
        MutableStateFlow<LocationShareState>(LocationShareState.Idle)
    val locationShareState: StateFlow<LocationShareState> =
        _locationShareState.asStateFlow()

    /** Estado da procura manual por email/telefone. Separado de [_searchState]. */
    private val _inviteByContactState =
        MutableStateFlow<InviteByContactState>(InviteByContactState.Idle)
    val inviteByContactState: StateFlow<InviteByContactState> =
        _inviteByContactState.asStateFlow()

    /** Number of pending incoming contact requests. */
    private val _pendingRequestsCount = MutableStateFlow(0)
    val pendingRequestsCount: StateFlow<Int> = _pendingRequestsCount.asStateFlow()

    private val _filter = MutableStateFlow(ContactFilter.ALL)
    val filter: StateFlow<ContactFilter> = _filter.asStateFlow()

    open fun setFilter(value: ContactFilter) {
        _filter.value = value
    }

    /** Presença real vinda do Socket — [userId] -> online? Mergeada na lista via [reapplyPresence]. */
    private val presenceMap = mutableMapOf<String, Boolean>()

    /**
     * onInit runs from the base-class initializer, so an override executes before the subclass's
     * own property initializers have run.
     */
    init {
        onInit()
    }

    protected open fun onInit() {
        refresh()
        refreshPendingRequestsCount()
        // No-op until the user starts typing — see [observeQueryForServerSearch].
        observeQueryForServerSearch()
        // Socket presence events.
        observePresenceEvents()
        observeInviteDeepLinks()
    }

    /** Reads the pending contact-request count from the backend (resets to 0 on failure). */
    open fun refreshPendingRequestsCount() {
        viewModelScope.launch {
            // Any failure shows 0 rather than keeping the last known count.
            repository.getContactRequests().onSuccess { requests ->
                _pendingRequestsCount.value = requests.size
            }.onFailure { _pendingRequestsCount.value = 0 }
        }
    }

    open fun refresh() {
        viewModelScope.launch {
            _uiState.value = ListUiState.Loading
            repository.getContacts()
                .onSuccess { _uiState.value = ListUiState.Success(mergePresenceIntoContacts(it)) }
                .onFailure { _uiState.value = ListUiState.Error(it.message ?: "Erro de rede") }
        }
    }

    private fun mergePresenceIntoContacts(list: List<Contact>): List<Contact> {
        // With no presence known yet, the backend's isOnline values are kept. Once any entry
        // exists, contacts missing from the map get isOnline = null: map {a=true} over contacts a
        // and b gives a online and b null.
        if (presenceMap.isEmpty()) return list
        return list.map { c ->
            val online = presenceMap[c.id]
            // Unchanged contacts keep their existing instance; only rows whose flag differs are
            // copied.
            if (online != c.isOnline) c.copy(isOnline = online) else c
        }
    }

    /**
     * Subscreve [SocketEventBus] para aplicar mudanças de presença em tempo real.
     * Eventos PresenceStatus reidratam o mapa inteiro; UserOnline/UserOffline tocam uma chave.
     */
    protected open fun observePresenceEvents() {
        viewModelScope.launch {
            socketEventBus.events.collect { event ->
                when (event) {
                    is MelletiaSocketEvent.PresenceStatus -> {
                        // A full snapshot replaces the map rather than merging, so users missing
                        // from statusMap fall back to null on the next merge.
                        presenceMap.clear()
                        presenceMap.putAll(event.statusMap)
                        reapplyPresence()
                    }
                    is MelletiaSocketEvent.UserOnline -> {
                        presenceMap[event.userId] = true
                        reapplyPresence()
                    }
                    is MelletiaSocketEvent.UserOffline -> {
                        presenceMap[event.userId] = false
                        reapplyPresence()
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun reapplyPresence() {
        // Events that arrive while the list is Loading or Error only update presenceMap. They are
        // applied when refresh next succeeds.
        val current = _uiState.value as? ListUiState.Success<Contact> ?: return
        _uiState.value = ListUiState.Success(mergePresenceIntoContacts(current.items))
    }

    /** Updates the query. The remote search is debounced downstream. */
    open fun setQuery(q: String) {
        _query.value = q
        // Short queries clear the results right away instead of waiting out the debounce window,
        // so stale rows never sit under a one-letter query.
        if (q.trim().length < MIN_QUERY_LENGTH) {
            _searchState.value = DirectorySearchState.Idle
        }
    }

    /**
     * Searches the backend directory whenever the query changes,
     * debounced so we don't hammer the endpoint while the user is typing. Short
     * queries (<[MIN_QUERY_LENGTH]) clear the remote results without a request.
     */
    protected open fun observeQueryForServerSearch() {
        viewModelScope.launch {
            // StateFlow hands a new collector its current value first, which is "" at init.
            // Dropping it means no empty query goes through the debounce.
            _query
                .drop(1) // skip the initial empty value emitted by StateFlow
                .debounce(SEARCH_DEBOUNCE_MS)
                // A repeat of the last query is skipped only while its results are still shown;
                // setQuery may have reset them to Idle in between.
                .distinctUntilChanged { old, new ->
                    old == new && _searchState.value !is DirectorySearchState.Idle
                }
                .collect { q ->
                    val trimmed = q.trim()
                    if (trimmed.length < MIN_QUERY_LENGTH) {
                        _searchState.value = DirectorySearchState.Idle
                        return@collect
                    }
                    _searchState.value = DirectorySearchState.Loading
                    repository.searchUsers(trimmed)
                        .onSuccess { users ->
                            // Strip users already in the contact list.
                            val existingIds = (_uiState.value as? ListUiState.Success)?.items
                                ?.map { it.id }
                                ?.toSet()
                                .orEmpty()
                            _searchState.value = DirectorySearchState.Success(
                                users.filter { it.id !in existingIds }
                            )
                        }
                        .onFailure { err ->
                            _searchState.value =
                                DirectorySearchState.Error(err.message ?: "Erro na pesquisa")
                        }
                }
        }
    }

    open fun addContact(userId: String) {
        // Only one add may be in flight, and this applies to all users: a second call made while
        // any add is pending is dropped, not queued.
        if (_pendingAddUserId.value != null) return
        viewModelScope.launch {
            _pendingAddUserId.value = userId
            repository.addContact(userId)
                .onSuccess {
                    // Drop the just-added user from the directory results so the row vanishes
                    // without waiting for the next debounce tick.
                    (_searchState.value as? DirectorySearchState.Success)?.let { current ->
                        _searchState.value =
                            DirectorySearchState.Success(current.users.filterNot { it.id == userId })
                    }
                    // refresh() first switches uiState to Loading, which also pauses
                    // reapplyPresence until the list returns.
                    refresh()
                }
                .onFailure { err ->
                    _searchState.value =
                        DirectorySearchState.Error(err.message ?: "Não foi possível adicionar")
                }
            // Cleared on both outcomes, so the spinner and the guard always release.
            _pendingAddUserId.value = null
        }
    }

    open fun toggleFavorite(contact: Contact) = runAction(contact.id, "favorito") {
        repository.setContactFavorite(contact.id, !contact.isFavorite)
    }

    open fun toggleBlocked(contact: Contact) = runAction(contact.id, "bloqueio") {
        repository.setContactBlocked(contact.id, !contact.isBlocked)
    }

    open fun updateNickname(contact: Contact, nickname: String) =
        runAction(contact.id, "alcunha") { repository.setContactNickname(contact.id, nickname) }

    open fun removeContact(contact: Contact) =
        runAction(contact.id, "remover") { repository.deleteContact(contact.id) }

    /** Drops the local Signal session with this contact; the next message starts a new one. */
    open fun resetSession(contact: Contact) =
        runAction(contact.id, "sessão") { repository.resetSignalSession(contact.id) }

    /**
     * op serves both as the label in Working/Done and as the suffix of the fallback error text.
     */
    private fun runAction(
        contactId: String,
        op: String,
        block: suspend () -> Result<Unit>,
    ) {
        viewModelScope.launch {
            _actionState.value = ContactActionState.Working(contactId, op)
            block()
                // Refresh the loaded list — a row may have changed (favorite/blocked toggle)
                // or disappeared (deleted).
                .onSuccess {
                    _actionState.value = ContactActionState.Done(op)
                    refresh()
                }
                .onFailure { _actionState.value = ContactActionState.Error(it.message ?: "Não foi possível aplicar: $op") }
        }
    }

    /** Resets the last action result. */
    open fun clearActionState() {
        _actionState.value = ContactActionState.Idle
    }

    // MARK: - QR

    fun loadMyQr() {
        viewModelScope.launch {
            _qrLoadState.value = QrLoadState.Loading
            repository.getMyContactQr()
                .onSuccess { _qrLoadState.value = QrLoadState.Success(it) }
                .onFailure {
                    _qrLoadState.value = QrLoadState.Error(it.message ?: "Não foi possível obter o QR")
                }
        }
    }

    fun scanQr(qrData: String) {
        // scanQr and acceptInvite share _qrScanState, so either one blocks the other while it is
        // Sending.
        if (_qrScanState.value is QrScanState.Sending) return
        viewModelScope.launch {
            _qrScanState.value = QrScanState.Sending
            repository.scanContactQr(qrData)
                .onSuccess {
                    _qrScanState.value = QrScanState.Success("Contacto adicionado")
                    refresh()
                }
                .onFailure {
                    _qrScanState.value = QrScanState.Error(it.message ?: "Scan inválido")
                }
        }
    }

    fun clearQrScanState() { _qrScanState.value = QrScanState.Idle }

    /** Gera um link de convite. UI lê [inviteLinkState] para partilhar o link. */
    fun generateInviteLink() {
        viewModelScope.launch {
            repository.createInviteLink()
                .onSuccess { _inviteLinkState.value = it }
                .onFailure {
                    // A failure here is reported through actionState. inviteLinkState keeps
                    // whatever link it held before.
                    _actionState.value = ContactActionState.Error(it.message ?: "Não foi possível gerar convite")
                }
        }
    }

    /**
     * One-shot share of the current location with [contact]. Opens (or finds) the 1:1
     * conversation with the contact, takes the last-known fix and shares it as a
     * location snapshot.
     */
    open fun shareLocationWith(contact: Contact) {
        // This guards against double taps. Every exit below sets a state other than Working, so
        // the guard never stays closed.
        if (_locationShareState.value is LocationShareState.Working) return
        viewModelScope.launch {
            _locationShareState.value = LocationShareState.Working
            // Permission is checked before lastKnown(), so a missing grant shows its own message
            // rather than the no-fix one.
            if (!locationSource.hasPermission()) {
                _locationShareState.value =
                    LocationShareState.Error("Concede permissão de localização nas definições")
                return@launch
            }
            // This uses the last cached fix and does not wait for a new one. With no cached fix,
            // the user is asked to retry.
            val fix = locationSource.lastKnown()
            if (fix == null) {
                _locationShareState.value = LocationShareState.Error(
                    "Ainda sem fix GPS — tenta novamente em alguns segundos",
                )
                return@launch
            }
            // The conversation is opened or found first, because the snapshot is posted into a
            // conversation id and not sent to the contact directly.
            repository.createConversation(contact.id)
                .onSuccess { conversationId ->
                    locationRepository.shareSnapshot(
                        conversationId,
                        fix.latitude,
                        fix.longitude,
                        if (fix.hasAccuracy()) fix.accuracy else null,
                        contact.label,
                    )
                        .onSuccess {
                            _locationShareState.value =
                                LocationShareState.Success(contactLabel = contact.label)
                        }
                        .onFailure {
                            _locationShareState.value =
                                LocationShareState.Error(it.message ?: "Falha ao partilhar localização")
                        }
                }
                .onFailure {
                    _locationShareState.value =
                        LocationShareState.Error(it.message ?: "Não foi possível abrir a conversa")
                }
        }
    }

    open fun clearLocationShareState() { _locationShareState.value = LocationShareState.Idle }

    /** Open the conversation with [contact] — creating it if it doesn't exist — and call [onReady] with its id. */
    open fun openConversationWith(contact: Contact, onReady: (conversationId: String) -> Unit) {
        viewModelScope.launch {
            repository.createConversation(contact.id)
                .onSuccess(onReady)
                .onFailure {
                    _actionState.value =
                        ContactActionState.Error(it.message ?: "Não foi possível abrir a conversa")
                }
        }
    }

    /**
     * Procura um user por email/telefone/nickname. Se houver match, adiciona imediatamente como
     * contacto. Se não houver, gera um link de convite que o host pode partilhar fora do app.
     */
    open fun inviteByEmailOrPhone(value: String) {
        val trimmed = value.trim()
        // Validation runs before the Searching guard, so a too-short value replaces the state even
        // while a search is running.
        if (trimmed.length < MIN_QUERY_LENGTH) {
            _inviteByContactState.value =
                InviteByContactState.Error("Introduz um email ou telefone válido")
            return
        }
        if (_inviteByContactState.value is InviteByContactState.Searching) return
        viewModelScope.launch {
            _inviteByContactState.value = InviteByContactState.Searching
            // When there is no match, the shared value is the link url, or else its token, or else
            // an empty string.
            repository.searchUsers(trimmed)
                .onSuccess { users ->
                    if (users.isEmpty()) {
                        // No match — gerar link de convite partilhável.
                        repository.createInviteLink()
                            .onSuccess { link ->
                                _inviteByContactState.value = InviteByContactState.NotFound(
                                    query = trimmed,
                                    inviteUrl = link.url ?: link.token ?: "",
                                )
                            }
                            .onFailure {
                                _inviteByContactState.value =
                                    InviteByContactState.Error(it.message ?: "Não foi possível gerar convite")
                            }
                        // This leaves only the onSuccess lambda. The add branch below is skipped
                        // when there were no matches.
                        return@onSuccess
                    }
                    // Only the first match is added, however many users the search returns.
                    val target = users.first()
                    // Adiciona o primeiro resultado como contacto.
                    repository.addContact(target.id)
                        .onSuccess {
                            // Blank or missing display names fall back to username.
                            val label = target.displayName?.takeIf { it.isNotBlank() } ?: target.username
                            _inviteByContactState.value = InviteByContactState.Added(label)
                            refresh()
                        }
                        .onFailure {
                            _inviteByContactState.value =
                                InviteByContactState.Error(it.message ?: "Não foi possível adicionar")
                        }
                }
                .onFailure {
                    _inviteByContactState.value =
                        InviteByContactState.Error(it.message ?: "Erro na pesquisa")
                }
        }
    }

    open fun clearInviteByContactState() { _inviteByContactState.value = InviteByContactState.Idle }

    /**
     * Accept an invite token, e.g. one forwarded by [InviteLinkDispatcher] from a deep link.
     * Ignored while another scan or invite is being sent.
     */
    fun acceptInvite(token: String) {
        // A token that arrives while a scan or another invite is Sending is dropped, not retried.
        if (_qrScanState.value is QrScanState.Sending) return
        viewModelScope.launch {
            _qrScanState.value = QrScanState.Sending
            repository.acceptInvite(token)
                .onSuccess {
                    _qrScanState.value = QrScanState.Success("Convite aceite")
                    refresh()
                }
                .onFailure {
                    _qrScanState.value = QrScanState.Error(it.message ?: "Convite inválido ou expirado")
                }
        }
    }

    /**
     * Subscribes to invite tokens forwarded through [InviteLinkDispatcher] and calls
     * [acceptInvite] for each one.
     */
    protected open fun observeInviteDeepLinks() {
        viewModelScope.launch {
            // Tokens are handled one at a time, in the order they arrive. Because acceptInvite
            // only launches, the next token can reach the Sending guard before the previous
            // request finishes.
            inviteLinkDispatcher.tokens.collect { token ->
                acceptInvite(token)
            }
        }
    }

    /**
     * These setters are protected, so only subclasses can push state directly without going
     * through the repository.
     */
    protected fun setUiStateForTest(state: ListUiState<Contact>) {
        _uiState.value = state
    }

    protected fun setQueryForTest(value: String) {
        _query.value = value
    }

    protected fun setFilterForTest(value: ContactFilter) {
        _filter.value = value
    }

    protected fun setInviteByContactStateForTest(value: InviteByContactState) {
        _inviteByContactState.value = value
    }

    protected fun setPendingRequestsCountForTest(value: Int) {
        _pendingRequestsCount.value = value
    }

    protected fun setSearchStateForTest(value: DirectorySearchState) {
        _searchState.value = value
    }

    protected fun setActionStateForTest(value: ContactActionState) {
        _actionState.value = value
    }

    protected fun setLocationShareStateForTest(value: LocationShareState) {
        _locationShareState.value = value
    }

    companion object {
        /** Below this length we don't call the backend. */
        private const val MIN_QUERY_LENGTH = 2

        /** Debounce window for the remote search. */
        private const val SEARCH_DEBOUNCE_MS = 350L
    }
}

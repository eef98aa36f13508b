package com.melletia.app.ui.screens.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.crypto.signal.SignalKeyStore
import com.melletia.app.crypto.signal.SignalTrustEvent
import com.melletia.app.crypto.signal.SignalTrustEventBus
import com.melletia.app.data.repository.AuthRepository
import com.melletia.app.domain.model.AuthState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import org.signal.libsignal.protocol.fingerprint.NumericFingerprintGenerator

/**
 * Computa o "safety number" entre a identidade local e a identidade
 * remota do contacto.
 *
 * Algoritmo (libsignal `NumericFingerprintGenerator`):
 * - versão de fingerprint 1.
 * - `iterations` = 5200.
 * - `localId` / `remoteId` são os userIds Melletia (opacos), convertidos
 *   para bytes UTF-8.
 * - A saída é `displayable` — uma string de dígitos formatada por
 *   blocos, que o utilizador compara com o do contacto.
 *
 * O número **muda** quando qualquer das identidades muda.
 */
@HiltViewModel
class SafetyNumberViewModel @Inject constructor(
    private val keyStore: SignalKeyStore,
    private val trustEventBus: SignalTrustEventBus,
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<SafetyNumberUiState>(SafetyNumberUiState.Loading)
    val state: StateFlow<SafetyNumberUiState> = _state.asStateFlow()

    /**
     * This stays null until the first load, so no identity-change event matches before then.
     */
    private var currentPeerId: String? = null

    private var loadJob: Job? = null

    init {
        // Re-calcular o número sempre que a identidade do peer que
        // estamos a observar mudar, marcando-o como alterado.
        viewModelScope.launch {
            trustEventBus.events
                .filterIsInstance<SignalTrustEvent.IdentityChanged>()
                .collect { event ->
                    if (event.peerUserId == currentPeerId) {
                        // Recomputes with markChanged set, so Ready reports identityJustChanged.
                        load(peerUserId = event.peerUserId, markChanged = true)
                    }
                }
        }
    }

    fun load(peerUserId: String, markChanged: Boolean = false) {
        currentPeerId = peerUserId
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Key-store reads and fingerprint hashing run on Dispatchers.Default, off the main
            // thread.
            val result = withContext(Dispatchers.Default) {
                compute(peerUserId = peerUserId, markChanged = markChanged)
            }
            _state.value = result
        }
    }

    private fun compute(peerUserId: String, markChanged: Boolean): SafetyNumberUiState {
        // These checks run in order, and the first missing piece decides which Error is shown.
        val localIdentity = keyStore.getLocalIdentity()
            ?: return SafetyNumberUiState.Error(
                "Identidade local ainda não inicializada.",
            )
        val remoteIdentity = keyStore.getRemoteIdentity(peerUserId)
            ?: return SafetyNumberUiState.Error(
                "Sem chave conhecida para este contacto. Envia-lhe uma mensagem primeiro.",
            )
        val localUserId = currentLocalUserId()
            ?: return SafetyNumberUiState.Error("Sessão não autenticada.")

        return try {
            // Each id is encoded as UTF-8 and paired with its own identity key. Both sides must
            // encode ids the same way for the digits to match.
            val fingerprint = NumericFingerprintGenerator(ITERATIONS).createFor(
                FINGERPRINT_VERSION,
                localUserId.toByteArray(Charsets.UTF_8),
                localIdentity,
                peerUserId.toByteArray(Charsets.UTF_8),
                remoteIdentity,
            )
            val displayable = fingerprint.displayableFingerprint.displayText
            // Mantém só os dígitos e adiciona um espaço após cada 5
            // para facilitar a leitura/comparação.
            val formatted = formatFingerprint(displayable)
            SafetyNumberUiState.Ready(
                formatted = formatted,
                identityChanged = markChanged,
            )
        } catch (t: Throwable) {
            // Any Throwable from the fingerprint step becomes an Error state instead of escaping
            // the coroutine.
            SafetyNumberUiState.Error(
                t.message ?: "Erro a calcular o número de segurança.",
            )
        }
    }

    /**
     * Returns null unless the state is Authenticated with a non-null user.
     */
    private fun currentLocalUserId(): String? =
        when (val authState = authRepository.authState.value) {
            is AuthState.Authenticated -> authState.user?.id
            else -> null
        }

    companion object {
        private const val FINGERPRINT_VERSION = 1
        /**
         * Both devices must use the same version and iteration count. Changing either one changes
         * every safety number, so it would no longer match the contact's.
         */
        private const val ITERATIONS = 5_200

        /**
         * "12345678901234567890" → "12345 67890 12345 67890".
         */
        internal fun formatFingerprint(raw: String): String =
            raw.filter { it.isDigit() }
                .chunked(5)
                .joinToString(" ")
    }
}

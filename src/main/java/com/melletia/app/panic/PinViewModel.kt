/*
 * Holds the PIN settings screen state and checks entered PINs for three kinds: normal, decoy and
 * panic. Setting or removing a PIN goes to PanicRepository first, and only on success does
 * SecurePreferences change, so local hashes follow what the server accepted. loadStatus runs on
 * creation and takes the enabled flags from the server, or from which local hashes exist when that
 * call fails. verifyPinLocally checks a PIN offline against those hashes, and shares the
 * failed-attempt count and last-attempt time with isLockedOut. Results reach callers both through
 * uiState and through the onResult callbacks.
 */
package com.melletia.app.panic

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.melletia.app.data.local.SecurePreferences
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class PinViewModel @Inject constructor(
    private val panicRepository: PanicRepository,
    private val securePreferences: SecurePreferences
) : ViewModel() {

    /**
     * A single state object; every update copies the current value, so only the named fields
     * change.
     */
    private val _uiState = MutableStateFlow(PinUiState())
    val uiState: StateFlow<PinUiState> = _uiState.asStateFlow()

    /**
     * After five misses, checks stay blocked until lockoutDurationMs has passed since the last
     * miss.
     */
    private val maxAttempts = 5
    private val lockoutDurationMs = 15 * 60 * 1000L // 15 min

    init {
        loadStatus()
    }

    fun isBiometricEnabled(): Boolean = securePreferences.biometricEnabled

    fun loadStatus() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true)
            panicRepository.pinStatus()
                .onSuccess { status ->
                    _uiState.value = _uiState.value.copy(
                        normalEnabled = status.normalEnabled,
                        decoyEnabled = status.decoyEnabled,
                        panicEnabled = status.panicEnabled,
                        loading = false
                    )
                }
                .onFailure {
                    // Fall back to the locally stored PINs when the server is unreachable
                    _uiState.value = _uiState.value.copy(
                        normalEnabled = securePreferences.normalPinHash != null,
                        decoyEnabled = securePreferences.decoyPinHash != null,
                        panicEnabled = securePreferences.panicPinHash != null,
                        loading = false
                    )
                }
        }
    }

    /**
     * The lockout ends only when elapsed is strictly greater than 15 minutes, so exactly 900000 ms
     * still counts as locked. On expiry the counter is reset as a side effect, and the next miss
     * starts again from 1.
     */
    fun isLockedOut(): Boolean {
        val attempts = securePreferences.failedPinAttempts
        if (attempts < maxAttempts) return false
        val lastAttempt = securePreferences.lastPinAttemptTimestamp
        val elapsed = System.currentTimeMillis() - lastAttempt
        if (elapsed > lockoutDurationMs) {
            securePreferences.failedPinAttempts = 0
            return false
        }
        return true
    }

    /**
     * Only meaningful while isLockedOut is true. For example, 870000 ms remaining divided by 60000
     * truncates to 14. Under a minute, and negative values once the lockout has passed, both yield
     * 1.
     */
    fun lockoutRemainingMinutes(): Int {
        val lastAttempt = securePreferences.lastPinAttemptTimestamp
        val elapsed = System.currentTimeMillis() - lastAttempt
        val remaining = lockoutDurationMs - elapsed
        return (remaining / 60000).toInt().coerceAtLeast(1)
    }

    /** Verifica o PIN localmente contra os hashes armazenados. Retorna o tipo de autenticacao ou null. */
    fun verifyPinLocally(pin: String): String? {
        // A locked-out call returns null without counting a miss or moving the timestamp, so
        // repeated tries do not extend the lockout.
        if (isLockedOut()) return null

        val normalHash = securePreferences.normalPinHash
        val decoyHash = securePreferences.decoyPinHash
        val panicHash = securePreferences.panicPinHash

        // Normal is checked before decoy, and decoy before panic, so a PIN stored in two slots
        // resolves to the earlier one. A full miss costs up to three PBKDF2 derivations. Any match
        // resets the failed counter to 0.
        return when {
            matches(pin, normalHash) -> "normal"
            matches(pin, decoyHash) -> "decoy"
            matches(pin, panicHash) -> "panic"
            else -> {
                securePreferences.failedPinAttempts = securePreferences.failedPinAttempts + 1
                securePreferences.lastPinAttemptTimestamp = System.currentTimeMillis()
                null
            }
        }.also { if (it != null) securePreferences.failedPinAttempts = 0 }
    }

    fun setupNormalPin(pin: String, onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true)
            // The server call comes first. The local hash and pinLockEnabled are written only on
            // success.
            panicRepository.setupNormalPin(pin)
                .onSuccess {
                    // Each call draws a new random salt, so the same PIN gives a different stored
                    // string every time.
                    securePreferences.normalPinHash = hashPin(pin)
                    securePreferences.pinLockEnabled = true
                    _uiState.value = _uiState.value.copy(normalEnabled = true, loading = false)
                    onResult(Result.success(Unit))
                }
                .onFailure {
                    // On failure the previous local hash stays untouched, and the message is shown
                    // through uiState.
                    _uiState.value = _uiState.value.copy(error = it.message, loading = false)
                    onResult(Result.failure(it))
                }
        }
    }

    fun setupDecoyPin(pin: String, onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true)
            panicRepository.setupDecoyPin(pin)
                .onSuccess {
                    securePreferences.decoyPinHash = hashPin(pin)
                    _uiState.value = _uiState.value.copy(decoyEnabled = true, loading = false)
                    onResult(Result.success(Unit))
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(error = it.message, loading = false)
                    onResult(Result.failure(it))
                }
        }
    }

    fun setupPanicPin(pin: String, onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true)
            panicRepository.setupPanicPin(pin)
                .onSuccess {
                    securePreferences.panicPinHash = hashPin(pin)
                    _uiState.value = _uiState.value.copy(panicEnabled = true, loading = false)
                    onResult(Result.success(Unit))
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(error = it.message, loading = false)
                    onResult(Result.failure(it))
                }
        }
    }

    /**
     * Unlike setup, removal does not toggle loading or set error. A failure reaches only the
     * callback.
     */
    fun removeDecoyPin(onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            panicRepository.removeDecoyPin()
                .onSuccess {
                    securePreferences.decoyPinHash = null
                    _uiState.value = _uiState.value.copy(decoyEnabled = false)
                    onResult(Result.success(Unit))
                }
                .onFailure { onResult(Result.failure(it)) }
        }
    }

    fun removePanicPin(onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            panicRepository.removePanicPin()
                .onSuccess {
                    securePreferences.panicPinHash = null
                    _uiState.value = _uiState.value.copy(panicEnabled = false)
                    onResult(Result.success(Unit))
                }
                .onFailure { onResult(Result.failure(it)) }
        }
    }

    /** The PIN is kept only as [hashPin] made it, so a match hashes [pin] with the stored salt. */
    private fun matches(pin: String, stored: String?): Boolean =
        stored != null && hashPin(pin, stored.substringBefore(':')) == stored

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun clearMessage() {
        _uiState.value = _uiState.value.copy(message = null)
    }

    companion object {
        /** "salt:PBKDF2 hash" of [pin]: what the preferences keep in place of the PIN itself. */
        internal fun hashPin(pin: String, salt: String = UUID.randomUUID().toString()): String {
            // The salt is the UUID text as UTF-8 bytes, with 10,000 iterations and a 256-bit key.
            // A UUID and Base64 both lack ':', so matches can split the stored value at its first
            // colon to recover the salt.
            val spec = PBEKeySpec(pin.toCharArray(), salt.toByteArray(Charsets.UTF_8), 10_000, 256)
            val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            // NO_WRAP keeps the output on one line, so the recomputed string compares equal to the
            // stored one character for character.
            return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
        }
    }
}

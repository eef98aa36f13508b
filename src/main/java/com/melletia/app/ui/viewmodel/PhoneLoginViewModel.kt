/*
 * Runs phone login as a small state machine. requestCode moves EnterPhone to CodeSent and starts a
 * resend countdown that ticks once per second. verifyCode moves CodeSent to Verified on an
 * Authenticated result, and editPhone returns to EnterPhone. Error text and a loading flag are
 * exposed as flows beside the state. The countdown job is shared: each new countdown, a successful
 * verification, editPhone and onCleared cancel it.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.repository.AuthRepository
import com.melletia.app.domain.model.AuthState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Drives the phone-number login flow (request code → enter code → verified). */
@HiltViewModel
class PhoneLoginViewModel @Inject constructor(
    private val repository: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<PhoneLoginState>(PhoneLoginState.EnterPhone)
    val state: StateFlow<PhoneLoginState> = _state.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    // Current authentication state from the repository.
    val authState: StateFlow<AuthState> = repository.authState

    private var countdownJob: Job? = null

    /** Step 1: user submits their phone number → send SMS. */
    fun requestCode(phone: String) {
        val trimmed = phone.trim()
        // Blank input sets an error and never reaches the repository; the trimmed number is what
        // is sent and kept in CodeSent.
        if (trimmed.isBlank()) {
            _errorMessage.value = "Indica o teu número"
            return
        }
        _errorMessage.value = null
        _loading.value = true
        viewModelScope.launch {
            val result = repository.requestPhoneCode(trimmed)
            _loading.value = false
            // A failure sets the error text, using a fixed message when the exception has none;
            // only success advances the state.
            result.exceptionOrNull()?.let {
                _errorMessage.value = it.message ?: "Erro ao enviar SMS"
            }
            if (result.isSuccess) {
                _state.value = PhoneLoginState.CodeSent(trimmed, RESEND_SECONDS)
                startCountdown()
            }
        }
    }

    /** Resend to the same phone after the countdown. */
    fun resendCode() {
        // Resend works only from CodeSent once secondsLeft is 0; requestCode then resets it to 60
        // and restarts the countdown.
        val s = _state.value as? PhoneLoginState.CodeSent ?: return
        if (s.secondsLeft > 0) return
        requestCode(s.phone)
    }

    /** Step 2: user submits the 6-digit code → verify & sign in. */
    fun verifyCode(code: String) {
        val s = _state.value as? PhoneLoginState.CodeSent ?: return
        val trimmed = code.trim()
        // Only length is checked, so "12345" is rejected while any six characters go to the
        // repository.
        if (trimmed.length != OTP_LENGTH) {
            _errorMessage.value = "O código tem $OTP_LENGTH dígitos"
            return
        }
        _errorMessage.value = null
        _loading.value = true
        viewModelScope.launch {
            val result = repository.verifyPhoneCode(s.phone, trimmed)
            _loading.value = false
            // Any result other than Authenticated or Error leaves state and error unchanged,
            // keeping the user on the code step.
            when (result) {
                is AuthState.Authenticated -> {
                    countdownJob?.cancel()
                    _state.value = PhoneLoginState.Verified
                }
                is AuthState.Error -> _errorMessage.value = result.message
                else -> {}
            }
        }
    }

    fun editPhone() {
        countdownJob?.cancel()
        _state.value = PhoneLoginState.EnterPhone
        _errorMessage.value = null
    }

    fun clearError() { _errorMessage.value = null }

    private fun startCountdown() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            var sec = RESEND_SECONDS
            while (sec > 0) {
                delay(1000)
                sec--
                val cur = _state.value as? PhoneLoginState.CodeSent ?: break
                _state.value = cur.copy(secondsLeft = sec)
            }
        }
    }

    override fun onCleared() {
        countdownJob?.cancel()
        super.onCleared()
    }

    companion object {
        const val OTP_LENGTH = 6
        const val RESEND_SECONDS = 60
    }
}

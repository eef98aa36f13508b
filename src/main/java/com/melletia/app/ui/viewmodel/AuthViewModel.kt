/*
 * Connects the UI to AuthRepository for sign-in, registration, two-factor checks, password reset,
 * social and Google login, PIN and biometric unlock, account deletion and invite previews. Most
 * actions launch a coroutine in viewModelScope, so pending work is cancelled when the ViewModel is
 * cleared. Some of these coroutine-launching calls pass a Result back through an onResult
 * callback. The others return nothing, so the caller can only watch authState, which is the
 * repository's own flow. Repository setup starts once, from init.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.remote.dto.InvitePreviewResponse
import com.melletia.app.data.repository.AuthRepository
import com.melletia.app.domain.model.AuthState
import com.melletia.app.domain.model.User
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val repository: AuthRepository
) : ViewModel() {

    /**
     * The repository's flow is exposed directly, without a local copy or wrapper.
     */
    val authState: StateFlow<AuthState> = repository.authState

    /**
     * This holds "google" so the list has a value before loadSocialProviders runs.
     */
    private val _availableSocialProviders = MutableStateFlow(listOf("google"))
    val availableSocialProviders: StateFlow<List<String>> = _availableSocialProviders.asStateFlow()

    /**
     * Initialization runs in the background, and nothing here waits for it before other actions
     * launch.
     */
    init {
        viewModelScope.launch {
            repository.initialize()
        }
    }

    fun loadSocialProviders() {
        viewModelScope.launch {
                 val providers = repository.getSocialStatus()
                 // If the fetch returns an empty list, the current list is kept (for example the
                 // default ["google"]) instead of being cleared.
                 if (providers.isNotEmpty()) {
                     _availableSocialProviders.value = providers
                 }
            }
    }

    /**
     * onResult runs inside the launched coroutine, after the repository call returns. If
     * viewModelScope is cancelled first, it never runs. The same holds for every onResult method
     * below.
     */
    fun deleteAccount(password: String, code: String? = null, onResult: (Result<String>) -> Unit) {
        viewModelScope.launch {
            onResult(repository.deleteAccount(password, code))
        }
    }

    /**
     * There is no callback here, and whatever the repository call returns is dropped at this
     * level.
     */
    fun login(email: String, password: String) {
        viewModelScope.launch {
            repository.login(email, password)
        }
    }

    fun register(username: String, email: String? = null, password: String, displayName: String? = null) {
        viewModelScope.launch {
            repository.register(username, email, password, displayName)
        }
    }

    fun validate2FA(tempToken: String, code: String) {
        viewModelScope.launch {
            repository.validate2FA(tempToken, code)
        }
    }

    fun forgotPassword(email: String, onResult: (Result<String>) -> Unit) {
        viewModelScope.launch {
            onResult(repository.forgotPassword(email))
        }
    }

    fun resetPassword(token: String, code: String, newPassword: String, onResult: (Result<String>) -> Unit) {
        viewModelScope.launch {
            onResult(repository.resetPassword(token, code, newPassword))
        }
    }

    fun getGoogleAuthUrl(onResult: (Result<String>) -> Unit) {
        viewModelScope.launch {
            onResult(repository.getGoogleAuthUrl())
        }
    }

    fun loginWithGoogleIdToken(idToken: String) {
        viewModelScope.launch {
            repository.loginWithGoogleIdToken(idToken)
        }
    }

    fun getSocialAuthUrl(provider: String, onResult: (Result<String>) -> Unit) {
        viewModelScope.launch {
            onResult(repository.getSocialAuthUrl(provider))
        }
    }

    fun completeSocialLogin(provider: String, code: String) {
        viewModelScope.launch {
            repository.completeSocialLogin(provider, code)
        }
    }

    fun completeDirectTokenLogin(token: String) {
        viewModelScope.launch {
            repository.completeDirectTokenLogin(token)
        }
    }

    fun logout() {
        viewModelScope.launch {
            repository.logout()
        }
    }

    fun unlockWithPin(user: User, token: String) {
        viewModelScope.launch {
            repository.unlockWithPin(user, token)
        }
    }

    /**
     * These two calls go straight to the repository and return its value synchronously, without
     * launching a coroutine.
     */
    fun isBiometricEnabled() = repository.isBiometricEnabled()
    fun lastLoginEmail() = repository.lastLoginEmail()

    fun loginWithBiometric(email: String) {
        viewModelScope.launch {
            repository.loginWithBiometric(email)
        }
    }

    /**
     * The three redirect methods are also synchronous. They forward the target or read it back
     * without touching viewModelScope.
     */
    fun setPendingRedirect(target: String?) = repository.setPendingRedirect(target)
    fun consumePendingRedirect() = repository.consumePendingRedirect()
    fun peekPendingRedirect() = repository.peekPendingRedirect()

    fun debugBypassLogin() {
        repository.debugBypassLogin()
    }
    /**
     * This uses the same callback pattern as above, but the Result carries the invite preview
     * object instead of a String.
     */
    fun previewInvite(token: String, onResult: (Result<InvitePreviewResponse>) -> Unit) {
        viewModelScope.launch {
            onResult(repository.previewInvite(token))
        }
    }
}

/*
 * Runs the app's sign-in lifecycle: each auth method calls the remote AuthApi, turns the reply
 * into an AuthState and publishes it on one StateFlow that the UI observes. Most calls first
 * request a CSRF token and ignore any failure there. Successful logins go through
 * buildAuthenticated, which writes the token, device id and user identifiers into
 * SecurePreferences before the Authenticated state is emitted. initialize restores a stored
 * session once at startup and routes to RequiresPin when a PIN lock is set up, while logout and
 * account deletion wipe preferences, the decrypted-message cache, the database and the Signal key
 * store. A pending deep-link target is held apart from the flow and attached to the next
 * Authenticated state.
 */
package com.melletia.app.data.repository

import com.melletia.app.BuildConfig
import com.melletia.app.crypto.signal.DecryptedMessageCache
import com.melletia.app.crypto.signal.SignalKeyStore
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.data.remote.api.AuthApi
import com.melletia.app.data.remote.dto.AuthResponse
import com.melletia.app.data.remote.dto.BiometricLoginRequest
import com.melletia.app.data.remote.dto.DeleteAccountRequest
import com.melletia.app.data.remote.dto.ForgotPasswordRequest
import com.melletia.app.data.remote.dto.GoogleIdTokenRequest
import com.melletia.app.data.remote.dto.InvitePreviewResponse
import com.melletia.app.data.remote.dto.LoginRequest
import com.melletia.app.data.remote.dto.PhoneRequestCodeRequest
import com.melletia.app.data.remote.dto.RegisterRequest
import com.melletia.app.data.remote.dto.ResetPasswordRequest
import com.melletia.app.data.remote.dto.SocialAuthCallbackRequest
import com.melletia.app.data.remote.dto.TwoFactorDisableRequest
import com.melletia.app.data.remote.dto.TwoFactorSetupResponse
import com.melletia.app.data.remote.dto.TwoFactorVerifyRequest
import com.melletia.app.data.remote.dto.UserDto
import com.melletia.app.db.MelletiaDatabase
import com.melletia.app.domain.model.AuthState
import com.melletia.app.domain.model.User
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import retrofit2.Response

@Singleton
class AuthRepository @Inject constructor(
    internal val api: AuthApi,
    private val securePreferences: SecurePreferences,
    private val database: MelletiaDatabase,
    private val signalKeyStore: SignalKeyStore
) {
    /**
     * Starts as Loading, and initialize only does work while the state is still Loading, so this
     * starting value is what lets the first startup check run.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Loading)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    /**
     * Guarda um destino deep-link a entregar após autenticação.
     */
    @Volatile
    private var pendingRedirect: String? = null

    fun setPendingRedirect(target: String?) {
        // Blank targets are stored as null, so setPendingRedirect("  ") has the same effect as
        // clearing the target.
        pendingRedirect = target?.takeIf { it.isNotBlank() }
    }

    /** Lê o destino pendente sem o consumir. */
    fun peekPendingRedirect(): String? = pendingRedirect

    /** Consome (lê e limpa) o destino pendente. */
    fun consumePendingRedirect(): String? {
        // Returns the value held before clearing, so a second call returns null until
        // setPendingRedirect stores a new target.
        val target = pendingRedirect
        pendingRedirect = null
        return target
    }

    /**
     * Initializes auth state by checking if we have a valid token.
     */
    suspend fun initialize() {
        // Any state other than Loading means a session decision was already made, so later calls
        // return at once.
        if (_authState.value !is AuthState.Loading) return
        fetchCsrfToken()
        val token = securePreferences.jwtToken
        if (token != null) {
            try {
                val response = api.getCurrentUser()
                if (response.isSuccessful) {
                    val user = response.body()?.user?.toDomain()
                    if (user != null) {
                        // The PIN gate needs both the enabled flag and a stored hash; with the
                        // flag set but no hash the user goes straight to Authenticated.
                        if (securePreferences.pinLockEnabled && securePreferences.normalPinHash != null) {
                            _authState.value = AuthState.RequiresPin(user, token)
                        } else {
                            _authState.value = AuthState.Authenticated(user, token)
                        }
                        return
                    }
                } else if (response.code() != 401 && response.code() != 403) {
                    _authState.value = AuthState.Error(parseError(response, "Erro de servidor"))
                    return
                }
            } catch (e: Exception) {
                // A network failure also keeps the stored token, so a later initialize can still
                // restore the session.
                _authState.value = AuthState.Error(e.message ?: "Erro de rede")
                return
            }
            // Reached on 401/403 or on a successful reply with no user, so the stored token is
            // dropped before the Unauthenticated state is published.
            securePreferences.clear()
        }
        _authState.value = AuthState.Unauthenticated
    }

    private suspend fun fetchCsrfToken() {
        // Errors are swallowed and the response is not read, so a failed CSRF request never stops
        // the call that follows it.
        try { api.getCsrfToken() } catch (_: Exception) {}
    }

    /**
     * Registers a new account.
     */
    suspend fun register(
        username: String,
        email: String? = null,
        password: String,
        displayName: String? = null
    ): AuthState {
        // Loading is published before any network work, and the result replaces it whether the
        // call succeeds or fails.
        _authState.value = AuthState.Loading
        fetchCsrfToken()
        val result = safeAuthCall { registerResult(username, email, password, displayName) }
        _authState.value = result
        return result
    }

    /**
     * Logs in with email and password.
     */
    suspend fun login(email: String, password: String): AuthState {
        _authState.value = AuthState.Loading
        fetchCsrfToken()
        // Login parses the reply itself instead of using safeAuthCall, because a successful reply
        // may ask for a TOTP step rather than carry a session.
        val result = try {
            val response = api.login(LoginRequest(email = email, password = password))
            if (response.isSuccessful) {
                val body = response.body()
                when {
                    body == null -> AuthState.Error("Resposta vazia do servidor")
                    body.requiresTOTP == true -> {
                        // The temporary token is carried forward for validate2FA; if the server
                        // sends none, an empty string is stored.
                        AuthState.Requires2FA(tempToken = body.tempToken ?: "", email = email)
                    }
                    else -> buildAuthenticated(body)
                }
            } else {
                AuthState.Error(parseError(response, "Credenciais inválidas"))
            }
        } catch (e: Exception) {
            AuthState.Error(e.message ?: "Erro de rede")
        }
        // Memoriza o email do último login bem-sucedido
        if (result is AuthState.Authenticated) {
            securePreferences.lastLoginEmail = email
        }
        _authState.value = result
        return result
    }

    /**
     * Obtém um challenge fresco e valida a biometria contra o backend.
     * Em sucesso restaura a sessão.
     */
    suspend fun loginWithBiometric(email: String): AuthState {
        _authState.value = AuthState.Loading
        fetchCsrfToken()
        // Two round trips: a fresh challenge is fetched first, then sent back as the token
        // together with the email.
        val result = try {
            val challengeResponse = api.getBiometricChallenge()
            if (!challengeResponse.isSuccessful) {
                AuthState.Error(parseError(challengeResponse, "Challenge biométrico indisponível"))
            } else {
                val challenge = challengeResponse.body()?.challenge.orEmpty()
                // A blank or missing challenge stops here, so biometricLogin is never called
                // without one.
                if (challenge.isBlank()) {
                    AuthState.Error("Challenge biométrico vazio")
                } else {
                    val loginResponse = api.biometricLogin(
                        BiometricLoginRequest(email = email, token = challenge)
                    )
                    if (loginResponse.isSuccessful) {
                        val body = loginResponse.body()
                        if (body == null) AuthState.Error("Resposta vazia do servidor")
                        else buildAuthenticated(body)
                    } else {
                        AuthState.Error(parseError(loginResponse, "Login biométrico rejeitado"))
                    }
                }
            }
        } catch (e: Exception) {
            AuthState.Error(e.message ?: "Erro de rede")
        }
        _authState.value = result
        return result
    }

    /** Indica se o dispositivo tem biometria activa. */
    fun isBiometricEnabled(): Boolean = securePreferences.biometricEnabled
    fun lastLoginEmail(): String? = securePreferences.lastLoginEmail

    suspend fun validate2FA(tempToken: String, code: String): AuthState {
        _authState.value = AuthState.Loading
        fetchCsrfToken()
        // The object built from this repository, the temp token and the code is invoked to produce
        // the response, which safeAuthCall then maps like any other login.
        val result = safeAuthCall { Validate2FAResult(this, tempToken, code)() }
        _authState.value = result
        return result
    }

    /**
     * Like the other Result-returning helpers, this leaves authState untouched.
     */
    suspend fun forgotPassword(email: String): Result<String> {
        fetchCsrfToken()
        return try {
            val response = api.forgotPassword(ForgotPasswordRequest(email))
            if (response.isSuccessful) {
                Result.success(response.body()?.message ?: "Instruções enviadas")
            } else {
                Result.failure(Exception(parseError(response, "Erro ao enviar email")))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun resetPassword(token: String, code: String, newPassword: String): Result<String> {
        fetchCsrfToken()
        return try {
            val response = api.resetPassword(
                ResetPasswordRequest(token = token, code = code, newPassword = newPassword)
            )
            if (response.isSuccessful) {
                Result.success(response.body()?.message ?: "Palavra-passe atualizada")
            } else {
                Result.failure(Exception(parseError(response, "Código inválido")))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getGoogleAuthUrl(): Result<String> {
        fetchCsrfToken()
        return try {
            val response = api.getGoogleAuthUrl()
            if (response.isSuccessful) {
                val url = response.body()?.url
                // A successful reply with a missing or blank url is treated as OAuth not being
                // configured.
                if (!url.isNullOrBlank()) Result.success(url) else Result.failure(Exception("Google OAuth não configurado"))
            } else Result.failure(Exception("Erro ao obter URL Google"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getSocialAuthUrl(provider: String): Result<String> {
        fetchCsrfToken()
        return try {
            val response = api.getSocialAuthUrl(provider)
            if (response.isSuccessful) {
                val url = response.body()?.url
                if (!url.isNullOrBlank()) Result.success(url) else Result.failure(Exception("OAuth $provider não configurado"))
            } else Result.failure(Exception(parseError(response, "Erro ao obter URL $provider")))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Valida um JWT recebido directamente (ex.: após OAuth) e cria a sessão
     * nativa sem pedir outro login.
     */
    suspend fun completeDirectTokenLogin(token: String): AuthState {
        _authState.value = AuthState.Loading
        // The token is stored before getCurrentUser and cleared on every failure path, so a
        // rejected token is not left in preferences; only the token is saved here, while userId,
        // username and deviceId keep their previous values.
        securePreferences.jwtToken = token
        val result = try {
            val response = api.getCurrentUser()
            if (response.isSuccessful) {
                val user = response.body()?.user?.toDomain()
                if (user != null) AuthState.Authenticated(user, token, pendingRedirect = pendingRedirect)
                else {
                    securePreferences.clear()
                    AuthState.Error("Resposta sem dados de utilizador")
                }
            } else {
                securePreferences.clear()
                AuthState.Error(parseError(response, "Erro ao validar sessão OAuth"))
            }
        } catch (e: Exception) {
            securePreferences.clear()
            AuthState.Error(e.message ?: "Erro de rede ao validar sessão OAuth")
        }
        _authState.value = result
        return result
    }

    suspend fun completeSocialLogin(provider: String, code: String): AuthState {
        _authState.value = AuthState.Loading
        fetchCsrfToken()
        val result = safeAuthCall { completeSocialLoginResult(provider, code) }
        _authState.value = result
        return result
    }

    suspend fun requestPhoneCode(phone: String): Result<String> {
        fetchCsrfToken()
        return try {
            val response = api.requestPhoneCode(PhoneRequestCodeRequest(phone = phone))
            if (response.isSuccessful) {
                Result.success(response.body()?.message ?: "Código enviado")
            } else {
                Result.failure(Exception(parseError(response, "Não foi possível enviar o código")))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun verifyPhoneCode(phone: String, code: String): AuthState {
        _authState.value = AuthState.Loading
        fetchCsrfToken()
        // As with validate2FA, the built object is invoked for its response, and safeAuthCall maps
        // the result.
        val result = safeAuthCall { VerifyPhoneCodeResult(this, phone, code)() }
        _authState.value = result
        return result
    }

    /**
     * Envia um [idToken] Google ao backend para criar a sessão.
     */
    suspend fun loginWithGoogleIdToken(idToken: String): AuthState {
        _authState.value = AuthState.Loading
        fetchCsrfToken()
        val result = safeAuthCall { loginWithGoogleIdTokenResult(idToken) }
        _authState.value = result
        return result
    }

    suspend fun deleteAccount(password: String, code: String? = null): Result<String> {
        fetchCsrfToken()
        return try {
            val response = api.deleteAccount(DeleteAccountRequest(password = password, code = code))
            if (response.isSuccessful) {
                // Local credentials and data are wiped only after the server confirms the
                // deletion; a failed request leaves the session as it was.
                securePreferences.clear()
                clearLocalData()
                _authState.value = AuthState.Unauthenticated
                Result.success(response.body()?.message ?: "Conta eliminada")
            } else {
                Result.failure(Exception(parseError(response, "Não foi possível apagar a conta")))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun setupTwoFactor(): Result<TwoFactorSetupResponse> {
        fetchCsrfToken()
        return try {
            val response = api.setup2FA()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) Result.success(body) else Result.failure(Exception("Resposta vazia do servidor"))
            } else {
                Result.failure(Exception(parseError(response, "Não foi possível iniciar o setup 2FA")))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun verifyTwoFactor(code: String): Result<String> {
        fetchCsrfToken()
        return try {
            val response = api.verify2FA(TwoFactorVerifyRequest(code = code))
            if (response.isSuccessful) {
                Result.success(response.body()?.message ?: "2FA activado")
            } else {
                Result.failure(Exception(parseError(response, "Código inválido")))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun disableTwoFactor(password: String, code: String): Result<String> {
        fetchCsrfToken()
        return try {
            val response = api.disable2FA(TwoFactorDisableRequest(password = password, code = code))
            if (response.isSuccessful) {
                Result.success(response.body()?.message ?: "2FA desactivado")
            } else {
                Result.failure(Exception(parseError(response, "Não foi possível desactivar 2FA")))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun regenerateBackupCodes(): Result<List<String>> {
        fetchCsrfToken()
        return try {
            val response = api.regenerateBackupCodes()
            if (response.isSuccessful) {
                Result.success(response.body()?.backupCodes.orEmpty())
            } else {
                Result.failure(Exception(parseError(response, "Erro ao regenerar códigos")))
            }
        } catch (e: Exception) { Result.failure(e) }
    }

    /** Lista os fornecedores OAuth sociais activos. */
    suspend fun getSocialStatus(): List<String> {
        return try {
            val response = api.getSocialStatus()
            if (response.isSuccessful) {
                // A successful reply with no body yields an empty list, the same as an HTTP error
                // or an exception.
                val body = response.body() ?: return emptyList()
                // The order is fixed: if google and instagram are enabled and facebook is not, the
                // result is ["google", "instagram"].
                buildList {
                    if (body.oauth.google) add("google")
                    if (body.oauth.facebook) add("facebook")
                    if (body.oauth.instagram) add("instagram")
                }
            } else emptyList()
        } catch (e: Exception) { emptyList() }
    }

    /**
     * Transiciona de [AuthState.RequiresPin] para autenticado após validar o PIN.
     */
    fun unlockWithPin(user: User, token: String) {
        // No PIN check is done here, so the caller must have verified the PIN; the pending
        // redirect is attached but not consumed.
        _authState.value = AuthState.Authenticated(user, token, pendingRedirect = pendingRedirect)
    }

    suspend fun logout() {
        // A failed server logout is ignored, so the local wipe and the Unauthenticated state
        // always follow.
        try { api.logout() } catch (_: Exception) {}
        securePreferences.clear()
        clearLocalData()
        _authState.value = AuthState.Unauthenticated
    }

    /** At logout or deletion: the next account to sign in on this device starts from its own data and Signal identity. */
    private suspend fun clearLocalData() {
        // The in-memory cache is cleared on the caller's dispatcher, while the database and
        // key-store wipes are moved to the IO dispatcher.
        DecryptedMessageCache.clear()
        withContext(Dispatchers.IO) { database.clearAllTables(); signalKeyStore.clear() }
    }

    fun debugBypassLogin() {
        // In non-debug builds this returns before touching preferences or state.
        if (!BuildConfig.DEBUG) return
        val fakeToken = "debug-fake-jwt-token"
        securePreferences.jwtToken = fakeToken
        securePreferences.userId = "debug-user"
        securePreferences.username = "debuguser"
        val debugUser = User(
            id = "debug-user",
            username = "debuguser",
            email = "debug@debug.example",
            displayName = "Debug User",
            avatarUrl = null,
            isAdmin = true
        )
        _authState.value = AuthState.Authenticated(debugUser, fakeToken)
    }

    /**
     * Complete a social login by sending the authorization `code` returned by
     * the provider's callback to the backend.
     */
    suspend fun completeSocialLoginResult(provider: String, code: String): Response<AuthResponse> =
        api.socialAuthCallback(provider, SocialAuthCallbackRequest(code))

    /**
     * Exchange a Google ID token with the backend.
     */
    suspend fun loginWithGoogleIdTokenResult(googleIdToken: String): Response<AuthResponse> =
        api.googleIdTokenLogin(GoogleIdTokenRequest(googleIdToken))

    /**
     * Register a new local account. A blank email is sent as null.
     */
    suspend fun registerResult(
        username: String,
        email: String?,
        password: String,
        displayName: String?,
    ): Response<AuthResponse> = api.register(
        RegisterRequest(
            username = username,
            email = email?.takeIf { it.isNotBlank() },
            password = password,
            displayName = displayName,
        )
    )

    /**
     * Shared mapper for calls whose success always means a session: a 2xx reply with a body goes
     * to buildAuthenticated, a 2xx reply with no body and any non-2xx reply become Error, and a
     * thrown exception becomes Error with its message.
     */
    private suspend fun safeAuthCall(block: suspend () -> Response<AuthResponse>): AuthState {
        return try {
            val response = block()
            if (response.isSuccessful) {
                val body = response.body() ?: return AuthState.Error("Resposta vazia do servidor")
                buildAuthenticated(body)
            } else {
                AuthState.Error(parseError(response, "Erro de autenticação"))
            }
        } catch (e: Exception) {
            AuthState.Error(e.message ?: "Erro de rede")
        }
    }

    /**
     * Both token and user must be present; if either is missing nothing is persisted and an Error
     * is returned.
     */
    private fun buildAuthenticated(body: AuthResponse): AuthState {
        val token = body.token
        val userDto = body.user
        return if (token != null && userDto != null) {
            securePreferences.jwtToken = token
            securePreferences.deviceId = body.deviceId
            securePreferences.userId = userDto.id
            securePreferences.username = userDto.username
            // Activa biometria automaticamente após autenticação bem-sucedida
            if (!securePreferences.biometricEnabled) {
                securePreferences.biometricEnabled = true
            }
            // The pending redirect is copied into the state without being cleared, and any server
            // warning is passed through unchanged.
            AuthState.Authenticated(userDto.toDomain(), token, pendingRedirect = pendingRedirect, warning = body.warning)
        } else {
            AuthState.Error("Resposta inválida do servidor")
        }
    }

    /**
     * Pré-visualização de um convite.
     */
    suspend fun previewInvite(token: String): Result<InvitePreviewResponse> {
        return try {
            val response = api.previewInvite(token)
            if (response.isSuccessful) {
                val body = response.body()
                if (body == null) {
                    Result.failure(Exception("Resposta vazia do servidor"))
                } else if (body.valid == false) {
                    Result.failure(Exception("Convite inválido ou expirado"))
                } else {
                    Result.success(body)
                }
            } else {
                Result.failure(Exception(parseError(response, "Convite inválido ou expirado")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Pulls the first "error" string from the JSON error body: {"error": "Code expired"} gives
     * "Code expired", while {"error": ""} does not match the pattern and gives the fallback.
     */
    private fun parseError(response: Response<*>, fallback: String): String {
        return try {
            val raw = response.errorBody()?.string().orEmpty()
            // An empty or missing error body returns the caller's fallback message.
            if (raw.isBlank()) return fallback
            Regex("\"error\"\\s*:\\s*\"([^\"]+)\"").find(raw)
                ?.groupValues
                ?.getOrNull(1)
                ?.takeIf { it.isNotBlank() }
                ?: fallback
        } catch (_: Exception) {
            // Reading or matching the error body can throw, and in that case the fallback is
            // returned as well.
            fallback
        }
    }

    /**
     * A null email on the DTO becomes an empty string in the domain User; the other fields are
     * copied as they are.
     */
    private fun UserDto.toDomain(): User {
        return User(
            id = id,
            username = username,
            email = email ?: "",
            displayName = displayName,
            avatarUrl = avatarUrl,
            isAdmin = isAdmin
        )
    }
}

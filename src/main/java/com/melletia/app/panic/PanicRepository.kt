/*
 * Wraps each PanicApi call for panic mode, the duress PIN, decoy accounts and the PIN gate in
 * runCatching, so callers get a Result instead of an exception. Calls whose response body is not
 * needed are mapped to Result<Unit>, while status, list and verify calls pass the body through.
 * The class holds no state beyond the injected api, so it imposes no call order of its own.
 */
package com.melletia.app.panic

import com.melletia.app.data.remote.dto.AuthResponse
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope means one instance, and so one api, is shared by every injection site.
 */
@Singleton
class PanicRepository @Inject constructor(private val api: PanicApi) {

    // ── Panic ──

    suspend fun setup(pin: String, wipeOnTrigger: Boolean, notify: List<String>): Result<Unit> =
        runCatching { api.setup(PanicSetupRequest(pin, wipeOnTrigger, notify)) }.map { }

    /**
     * silent defaults to true, so a call that passes only a reason sends silent = true in the
     * request.
     */
    suspend fun trigger(reason: String, silent: Boolean = true): Result<Unit> =
        runCatching { api.trigger(PanicTriggerRequest(reason, silent)) }.map { }

    suspend fun disable(): Result<Unit> =
        runCatching { api.disable() }.map { }

    suspend fun status(): Result<PanicStatusDto> =
        runCatching { api.status() }

    suspend fun clear(): Result<Unit> =
        runCatching { api.clear() }.map { }

    // ── Duress ──

    suspend fun duressSetup(pin: String, action: String = "wipe"): Result<Unit> =
        runCatching { api.duressSetup(DuressSetupRequest(pin, action)) }.map { }

    suspend fun duressStatus(): Result<DuressStatusDto> =
        runCatching { api.duressStatus() }

    suspend fun duressClear(): Result<Unit> =
        runCatching { api.duressClear() }.map { }

    // ── Decoys ──

    suspend fun listDecoys(): Result<List<DecoyAccountDto>> =
        runCatching { api.decoys().accounts }

    /**
     * Returns only the accounts list from the generate response; count is passed through as given,
     * so zero or negative values are left to the server.
     */
    suspend fun generateDecoys(count: Int): Result<List<DecoyAccountDto>> =
        runCatching { api.decoyGenerate(DecoyGenerateRequest(count)).accounts }

    suspend fun activateDecoy(id: String): Result<Unit> =
        runCatching { api.decoyActivate(id) }.map { }

    suspend fun deactivateAllDecoys(): Result<Unit> =
        runCatching { api.decoyDeactivateAll() }.map { }

    // ── PIN Gate ──

    suspend fun setupNormalPin(pin: String): Result<Unit> =
        runCatching { api.pinSetupNormal(PinSetupRequest(pin)) }.map { }

    suspend fun setupDecoyPin(pin: String): Result<Unit> =
        runCatching { api.pinSetupDecoy(PinSetupRequest(pin)) }.map { }

    suspend fun setupPanicPin(pin: String): Result<Unit> =
        runCatching { api.pinSetupPanic(PinSetupRequest(pin)) }.map { }

    suspend fun verifyPin(pin: String): Result<PinVerifyResponse> =
        runCatching { api.pinVerify(PinVerifyRequest(pin)) }

    suspend fun pinStatus(): Result<PinStatusDto> =
        runCatching { api.pinStatus() }

    suspend fun removeDecoyPin(): Result<Unit> =
        runCatching { api.pinRemoveDecoy() }.map { }

    suspend fun removePanicPin(): Result<Unit> =
        runCatching { api.pinRemovePanic() }.map { }

    suspend fun changeNormalPin(currentPin: String, newPin: String): Result<Unit> =
        runCatching { api.pinChangeNormal(PinChangeRequest(currentPin, newPin)) }.map { }

    // ── Auth via telefone + PIN ──

    suspend fun phonePinLogin(phoneNumber: String, pin: String): Result<AuthResponse> =
        runCatching {
            // This call gets back a Response object rather than a bare body, so its status is
            // checked here instead of being reported through a thrown exception.
            val response = api.phonePinLogin(PhonePinLoginRequest(phoneNumber, pin))
            // A successful status with a null body, or any unsuccessful status, throws through
            // error(), which runCatching turns into a failure carrying that message.
            if (response.isSuccessful) response.body()
                ?: error("Resposta vazia do servidor")
            else error("Credenciais inválidas")
        }
}

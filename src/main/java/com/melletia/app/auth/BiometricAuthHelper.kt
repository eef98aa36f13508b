package com.melletia.app.auth

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Wrapper sobre [BiometricPrompt] que retorna resultado em coroutine.
 *
 * Uso:
 *
 *   val result = BiometricAuthHelper.authenticate(
 *     activity = this,
 *     title = "Desbloquear o MELLETIA",
 *     subtitle = "Confirme sua identidade para continuar"
 *   )
 */
object BiometricAuthHelper {

    /**
     * True se o device tem hardware biometrico + pelo menos uma credencial
     * cadastrada. Use pra decidir o texto do botao / mostrar o prompt.
     */
    fun isAvailable(context: Context): Boolean {
        // Checks BIOMETRIC_WEAK, the same authenticator authenticate() allows, so a true result
        // here matches what the prompt will accept.
        val mgr = BiometricManager.from(context)
        val can = mgr.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_WEAK,
        )
        return can == BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * Suspends until the first prompt callback; callbacks run on the activity's main executor.
     */
    suspend fun authenticate(
        activity: FragmentActivity,
        title: String,
        subtitle: String? = null,
        negativeButton: String = "Cancelar",
    ): BiometricResult = suspendCancellableCoroutine { cont ->
        val executor = ContextCompat.getMainExecutor(activity)
        val prompt = BiometricPrompt(
            activity,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // The isActive guard lets only the first callback resume; resuming a second
                    // time would throw IllegalStateException.
                    if (cont.isActive) cont.resume(BiometricResult.Success)
                }

                // A rejected attempt leaves the prompt open for another try, so it does not end
                // the call; success or an error (cancel, too many tries) still will.
                override fun onAuthenticationFailed() {
                    // Usuario errou o gesto/digital.
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    if (cont.isActive) {
                        cont.resume(BiometricResult.Error(errorCode, errString.toString()))
                    }
                }
            },
        )
        // The negative button text is required here; build() throws without it when device
        // credential is not allowed.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .apply { subtitle?.let(::setSubtitle) }
            .setNegativeButtonText(negativeButton)
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK,
            )
            .build()
        prompt.authenticate(info)
        // Cancelling the calling coroutine dismisses the prompt, and any later callback is dropped
        // by isActive.
        cont.invokeOnCancellation { prompt.cancelAuthentication() }
    }
}

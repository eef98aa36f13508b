/*
 * Obtains a Google ID token through Credential Manager and turns every outcome, including
 * failures, into a GoogleSignInResult instead of throwing. signIn builds a request with one Sign
 * in with Google option, shows the sign-in UI bound to the activity, and checks the credential
 * type before parsing it. LocalGoogleSignInLauncher lets Compose code read a launcher provided
 * above it, and requireGoogleSignInLauncher builds one from a Context.
 */
package com.melletia.app.ui.auth

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

/**
 * Launches Google Sign-In via Credential Manager and exposes a suspend API.
 * The caller should pass an Activity-bound context (use `LocalContext.current` from Compose).
 */
class GoogleSignInLauncher(private val activity: android.app.Activity) {

    companion object { private const val TAG = "GoogleSignInLauncher" }

    /**
     * Suspends until the user completes or dismisses the sign-in UI; anything thrown from building
     * the option onward ends as a result value.
     */
    suspend fun signIn(webClientId: String): GoogleSignInResult {
        return try {
            val option = GetSignInWithGoogleOption.Builder(webClientId).build()
            val request = GetCredentialRequest.Builder()
                .addCredentialOption(option)
                .build()
            val manager = CredentialManager.create(activity)
            val response: GetCredentialResponse = manager.getCredential(activity, request)
            val cred = response.credential
            // Only a Google ID token credential is parsed; any other type becomes an Error naming
            // it.
            if (cred.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                val googleCred = GoogleIdTokenCredential.createFrom(cred.data)
                GoogleSignInResult.Success(googleCred.idToken)
            } else {
                GoogleSignInResult.Error("Credencial Google inválida (${cred.type})")
            }
        } catch (e: GetCredentialCancellationException) {
            // Dismissal by the user is neither logged nor treated as an error.
            GoogleSignInResult.Cancelled
        } catch (e: NoCredentialException) {
            Log.w(TAG, "No Google credential on device", e)
            GoogleSignInResult.Error("Não há conta Google neste dispositivo. Adiciona uma nas Definições Android.")
        } catch (e: GoogleIdTokenParsingException) {
            Log.e(TAG, "Failed to parse Google id_token", e)
            GoogleSignInResult.Error("Falha ao ler a credencial Google")
        } catch (e: GetCredentialException) {
            // Must stay after the cancellation and no-credential catches, which are subclasses of
            // this exception and would otherwise never be reached.
            Log.e(TAG, "Credential manager error", e)
            GoogleSignInResult.Error(e.message ?: "Erro no Credential Manager")
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected sign-in error", e)
            GoogleSignInResult.Error(e.message ?: "Erro desconhecido no login Google")
        }
    }
}

/**
 * Defaults to null when nothing is provided, so readers must handle a missing launcher.
 */
val LocalGoogleSignInLauncher: ProvidableCompositionLocal<GoogleSignInLauncher?> =
    staticCompositionLocalOf<GoogleSignInLauncher?> { null }

/** Builds a launcher from a context that must be an Activity. */
fun requireGoogleSignInLauncher(context: Context): GoogleSignInLauncher {
    // A non-Activity context, such as the application context, throws IllegalStateException here.
    val activity = context as? Activity
        ?: error("GoogleSignInLauncher needs an Activity context")
    return GoogleSignInLauncher(activity)
}

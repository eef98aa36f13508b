// Stand-in for the Google Play services credential provider (credentials-play-services-auth), the
// sign-in service Credential Manager asks for "Sign in with Google" on a device: it answers with an
// ID token of the device's Google account, in the stand-in server's format (stubs/server/account.js:
// an unsigned JWT, iss "stand-in"). A device without a Google account (account == null, the
// default) answers NoCredentialException. Registered in the manifest as Play services registers its
// own provider (a service's androidx.credentials.CREDENTIAL_PROVIDER_KEY meta-data).
package com.melletia.stubs.credentials

import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject

class StandInCredentialProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {

    /** A Google account signed in on the device. */
    data class GoogleAccount(val id: String, val email: String, val name: String? = null)

    companion object {
        @Volatile
        var account: GoogleAccount? = null
    }

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val a = account
        executor.execute {
            if (a == null || request.credentialOptions.none { it is GetSignInWithGoogleOption }) {
                callback.onError(NoCredentialException("Não há conta Google neste dispositivo"))
            } else {
                val credential = GoogleIdTokenCredential.Builder().setId(a.email).setIdToken(idToken(a)).setDisplayName(a.name).build()
                callback.onResult(GetCredentialResponse(credential))
            }
        }
    }

    private fun idToken(a: GoogleAccount): String {
        fun part(json: JSONObject) = Base64.encodeToString(json.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val claims = JSONObject().put("iss", "stand-in").put("sub", a.id).put("email", a.email).put("exp", System.currentTimeMillis() / 1000 + 3600)
        a.name?.let { claims.put("name", it) }
        return part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." + part(claims) + "."
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException()) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }
}

/** The manifest entry that carries the provider's name, as Play services has one; never started. */
class CredentialProviderMetadataHolder : android.app.Service() {
    override fun onBind(intent: android.content.Intent?): android.os.IBinder? = null
}

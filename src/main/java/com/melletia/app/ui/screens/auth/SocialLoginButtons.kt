/*
 * Renders a row of social sign-in buttons, currently only Google, and runs the sign-in flow for
 * the one that is clicked. On a click, Google first tries the device sign-in launcher. If there is
 * no launcher, or it returns an error, the flow asks the auth view model for an auth URL and opens
 * it in a Custom Tab. pendingProvider is the shared state: it is set before a flow starts,
 * disables every button, and decides which OAuth callbacks from the callback view model are
 * accepted. onLoadingChange is switched on at start and off on cancel or error.
 */
package com.melletia.app.ui.screens.auth

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch
import com.melletia.app.R
import com.melletia.app.auth.OAuthCallback
import com.melletia.app.ui.auth.GoogleSignInResult
import com.melletia.app.ui.auth.LocalGoogleSignInLauncher
import com.melletia.app.ui.viewmodel.AuthViewModel
import com.melletia.app.ui.viewmodel.OAuthCallbackViewModel

@Composable
fun SocialLoginButtons(
    onError: (String) -> Unit,
    onLoadingChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    availableProviders: List<String> = listOf("google"),
    authViewModel: AuthViewModel = hiltViewModel(),
    callbackViewModel: OAuthCallbackViewModel = hiltViewModel(),
) {
    // Null means idle. Any other value disables the buttons and names the only provider whose
    // callbacks are handled.
    var pendingProvider by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val googleSignInLauncher = LocalGoogleSignInLauncher.current

    // Keyed on Unit, so one collector lives for as long as this composable and is not restarted on
    // recomposition. It reads pendingProvider when each callback arrives, so callbacks that arrive
    // while idle are dropped.
    LaunchedEffect(Unit) {
        callbackViewModel.callbacks.collect { callback ->
            val provider = pendingProvider ?: return@collect
            // A blank callback provider matches whatever is pending. With "google" pending, a
            // callback with provider "" is handled and one with "github" is ignored.
            if (callback.provider.isNotBlank() && callback.provider != provider) {
                return@collect
            }

            // TokenDirect and Success hand off to authViewModel and leave pendingProvider set, so
            // the buttons stay disabled. Only Error returns the row to idle here.
            when (callback) {
                is OAuthCallback.TokenDirect -> authViewModel.completeDirectTokenLogin(callback.token)
                is OAuthCallback.Success -> authViewModel.completeSocialLogin(provider, callback.code)
                is OAuthCallback.Error -> {
                    pendingProvider = null
                    onLoadingChange(false)
                    onError(callback.message)
                }
            }
        }
    }

    // availableProviders can only narrow this fixed list. An empty list, or one without "google",
    // leaves nothing to show.
    val providers = listOf("google" to "Google")
        .filter { it.first in availableProviders }
    // This return comes after the LaunchedEffect, so callbacks are still collected even when no
    // button is drawn.
    if (providers.isEmpty()) return

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        providers.forEach { (key, label) ->
            SocialProviderButton(
                label = label,
                modifier = Modifier.weight(1f),
                enabled = pendingProvider == null,
                onClick = {
                    val browser = {
                        startSocialLogin(
                            provider = key,
                            context = context,
                            authViewModel = authViewModel,
                            onBeforeOpen = {
                                pendingProvider = key
                                onLoadingChange(true)
                            },
                            onError = { message ->
                                pendingProvider = null
                                onLoadingChange(false)
                                onError(message)
                            },
                        )
                    }
                    // Google signs in with the device's account (Credential Manager) and falls
                    // back to the browser when that gives no ID token.
                    if (key != "google" || googleSignInLauncher == null) browser() else {
                        // Loading is marked before the coroutine starts, so the button disables at
                        // once and a second click cannot start another sign-in.
                        pendingProvider = key
                        onLoadingChange(true)
                        scope.launch {
                            when (val result = googleSignInLauncher.signIn(context.getString(R.string.google_web_client_id))) {
                                is GoogleSignInResult.Success -> authViewModel.loginWithGoogleIdToken(result.idToken)
                                // Cancel returns to idle without calling onError. An Error instead
                                // falls through to the browser flow, which sets pendingProvider
                                // again.
                                GoogleSignInResult.Cancelled -> { pendingProvider = null; onLoadingChange(false) }
                                is GoogleSignInResult.Error -> browser()
                            }
                        }
                    }
                },
            )
        }
    }
}

@Composable
private fun SocialProviderButton(
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        Text(text = label, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Marks the login as pending before the asynchronous URL request. A failed request, or a failure
 * to open the tab, reports through onError. A successful launch leaves the flow pending until an
 * OAuth callback arrives.
 */
private fun startSocialLogin(
    provider: String,
    context: android.content.Context,
    authViewModel: AuthViewModel,
    onBeforeOpen: () -> Unit,
    onError: (String) -> Unit,
) {
    onBeforeOpen()
    authViewModel.getSocialAuthUrl(provider) {
        // The provider-specific fallback text is used only when the exception carries no message.
        it.exceptionOrNull()?.let { error -> onError(error.message ?: "Erro ao contactar $provider") }
        it.onSuccess { url ->
            try {
                // launchUrl only opens the page. The login result comes back later as an OAuth
                // callback, not through this call.
                CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .build()
                    .launchUrl(context, Uri.parse(url))
            } catch (e: Exception) {
                onError(e.message ?: "Não foi possível abrir o browser")
            }
        }
    }
}

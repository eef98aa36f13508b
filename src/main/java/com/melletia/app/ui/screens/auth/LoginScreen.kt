/*
 * Renders the sign-in screen and turns its outcome into navigation. Email and password go to
 * viewModel.login, and a LaunchedEffect watching the view model's authState maps Authenticated,
 * Requires2FA and Error to onAuthenticated, onRequires2FA or an inline message. Field text,
 * submitting, googleLoading, biometricLoading and error are held in remembered local state, and
 * these flags disable the biometric and phone buttons while another sign-in path is loading.
 * Biometric, social and phone sign-in sit beside the form, and phone mode replaces the whole
 * content with PhoneLoginScreen.
 */
package com.melletia.app.ui.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.BuildConfig
import com.melletia.app.R
import com.melletia.app.auth.BiometricAuthHelper
import com.melletia.app.domain.model.AuthState
import com.melletia.app.ui.components.MelletiaPrimaryButton
import com.melletia.app.ui.components.MelletiaSecondaryButton
import com.melletia.app.ui.components.MelletiaTextField
import com.melletia.app.ui.viewmodel.AuthViewModel
import kotlinx.coroutines.launch

/**
 * The opt-in is needed for the experimental Material 3 TopAppBar. The viewModel defaults to a
 * Hilt-provided instance. When pendingRedirect is null, nothing is forwarded to it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(
    onAuthenticated:      () -> Unit,
    onRequires2FA:        (tempToken: String, email: String) -> Unit,
    onNavigateToRegister: () -> Unit,
    onNavigateToForgot:   () -> Unit,
    onBack:               () -> Unit,
    pendingRedirect:      String? = null,
    viewModel:            AuthViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness. The effect below uses its value as a key, so each
    // distinct state restarts the effect.
    val authState = viewModel.authState.collectAsStateWithLifecycle()

    // These use remember, not rememberSaveable, so they survive recomposition but not a
    // configuration change.
    var email      by remember { mutableStateOf("") }
    var password   by remember { mutableStateOf("") }
    // Set true on submit and cleared only by the Authenticated, Requires2FA or Error branches of
    // the authState effect; any other state leaves the spinner running.
    var submitting by remember { mutableStateOf(false) }
    // Driven by SocialLoginButtons through onLoadingChange, and also cleared in its onError
    // handler.
    var googleLoading     by remember { mutableStateOf(false) }
    // The message shown under the password field; typing in either field clears it.
    var error      by remember { mutableStateOf<String?>(null) }
    var phoneMode  by remember { mutableStateOf(false) }

    // Phone login replaces the whole screen
    if (phoneMode) {
        PhoneLoginScreen(
            onAuthenticated = onAuthenticated,
            onBack = { phoneMode = false },
        )
        // Returning here drops every remember and effect below from composition while phone mode
        // is on. Going back recreates them fresh: biometricLoading restarts at false and
        // loadSocialProviders runs again. Email and password, declared above, keep their text.
        return
    }

    val context              = LocalContext.current
    val scope                = rememberCoroutineScope()
    // The as? cast yields null when the context is not a FragmentActivity, and that alone hides
    // the biometric button.
    val activity             = context as? FragmentActivity
    // Computed once per activity instance. All four checks must pass: for example, biometrics
    // enabled and available but no saved last-login email gives false, so the button is not shown.
    val hasBiometric         = remember(activity) {
        activity != null &&
                viewModel.isBiometricEnabled() &&
                BiometricAuthHelper.isAvailable(context) &&
                !viewModel.lastLoginEmail().isNullOrBlank()
    }
    var biometricLoading     by remember { mutableStateOf(false) }
    val availableSocialProviders = viewModel.availableSocialProviders.collectAsStateWithLifecycle()

    // Keyed on Unit, so it runs once each time this part of the screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadSocialProviders() }
    // Reruns only when pendingRedirect changes; a null value forwards nothing.
    LaunchedEffect(pendingRedirect) {
        if (pendingRedirect != null) viewModel.setPendingRedirect(pendingRedirect)
    }

    // Only the three listed states act. Error also stops the biometric spinner, but googleLoading
    // is left to the social buttons' own callbacks.
    LaunchedEffect(authState.value) {
        when (val state = authState.value) {
            is AuthState.Authenticated -> { submitting = false; onAuthenticated() }
            is AuthState.Requires2FA   -> { submitting = false; onRequires2FA(state.tempToken, state.email) }
            is AuthState.Error         -> { submitting = false; biometricLoading = false; error = state.message }
            else                       -> Unit
        }
    }

    val cs = MaterialTheme.colorScheme

    // The top bar shows a small logo as its title and a back arrow wired to onBack.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(CircleShape)
                            .background(cs.surfaceVariant),
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.melletia_logo),
                            contentDescription = null,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // "Voltar" is the accessibility label for the back arrow.
                        Icon(Icons.Filled.ArrowBack, "Voltar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = cs.background,
                    navigationIconContentColor = cs.onBackground,
                ),
            )
        },
        containerColor = cs.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Melletia logo
            Box(
                modifier = Modifier
                    .size(88.dp)
                    .clip(CircleShape)
                    .background(cs.surfaceVariant),
                contentAlignment = Alignment.TopStart,
            ) {
                // contentDescription is null, so screen readers skip the logo as decorative.
                Image(
                    painter = painterResource(R.drawable.melletia_logo),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }

            Spacer(Modifier.height(24.dp))

            Text(
                text      = "Entrar",
                color     = cs.onBackground,
                style     = MaterialTheme.typography.headlineLarge,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text  = "A tua identidade Melletia",
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )

            Spacer(Modifier.height(32.dp))

            // ── Email / Password ─────────────────────────────────────────────
            MelletiaTextField(
                value         = email,
                onValueChange = { email = it; error = null },
                label         = "Email",
                leadingIcon   = Icons.Filled.Email,
                modifier      = Modifier.fillMaxWidth().testTag("login_email_field"),
            )
            Spacer(Modifier.height(14.dp))
            MelletiaTextField(
                value           = password,
                onValueChange   = { password = it; error = null },
                label           = "Palavra-passe",
                leadingIcon     = Icons.Filled.Lock,
                isPassword      = true,
                modifier        = Modifier.fillMaxWidth().testTag("login_password_field"),
            )
            // The spacer and message appear only while error is non-null, so the layout closes up
            // when the user types.
            error?.let {
                Spacer(Modifier.height(10.dp))
                Text(
                    text  = it,
                    color = cs.error,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Start,
                    modifier = Modifier.fillMaxWidth().testTag("login_error_text"),
                )
            }

            Spacer(Modifier.height(8.dp))
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                TextButton(onClick = onNavigateToForgot) {
                    Text("Esqueci a palavra-passe", fontSize = 13.sp, color = cs.onSurfaceVariant)
                }
            }

            Spacer(Modifier.height(12.dp))

            // Enabled only when neither field is blank. For example, an email of "   " keeps it
            // disabled. The email is trimmed before login, but the password is sent exactly as
            // typed.
            MelletiaPrimaryButton(
                text     = "Entrar com segurança",
                isLoading = submitting,
                enabled  = email.isNotBlank() && password.isNotBlank(),
                onClick  = {
                    submitting = true
                    error      = null
                    viewModel.login(email.trim(), password)
                },
                modifier = Modifier.testTag("login_submit_button"),
            )

            // ── Biometrics ───────────────────────────────────────────────────
            if (hasBiometric && activity != null) {
                Spacer(Modifier.height(12.dp))
                // Disabled while any other sign-in is in progress, so a biometric prompt cannot
                // overlap a password or social attempt.
                MelletiaSecondaryButton(
                    text     = if (biometricLoading) "A autenticar…" else "Entrar com biometria",
                    enabled  = !biometricLoading && !submitting && !googleLoading,
                    leadingIcon = Icons.Filled.Fingerprint,
                    onClick  = {
                        val saved = viewModel.lastLoginEmail().orEmpty()
                        if (saved.isBlank()) {
                            // The saved email is checked again at click time because hasBiometric
                            // was remembered earlier and the stored value may have changed since.
                            error = "Entra primeiro com palavra-passe para activar biometria"
                        } else {
                            biometricLoading = true
                            error = null
                            // Runs in the screen's composition scope, so the coroutine is
                            // cancelled if the screen leaves composition.
                            scope.launch {
                                // The lambda is the failure path: it stops the spinner and shows
                                // the message. Success or Error arriving through authState is
                                // handled by the effect above.
                                biometricSignIn(activity, viewModel, saved, biometricLoading, { msg -> biometricLoading = false; error = msg })
                            }
                        }
                    },
                )
            }

            // ── Dividers + OAuth + Phone ─────────────────────────────────────
            Spacer(Modifier.height(24.dp))
            // The two dividers share the row width equally through weight, with "ou" centred
            // between them.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Divider(modifier = Modifier.weight(1f), color = cs.outlineVariant)
                Text("  ou  ", color = cs.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                Divider(modifier = Modifier.weight(1f), color = cs.outlineVariant)
            }
            Spacer(Modifier.height(24.dp))
            // The onError callback both clears googleLoading and shows the message, so a failed
            // social attempt re-enables the other buttons.
            SocialLoginButtons(
                onError = { message ->
                    googleLoading = false
                    error = message
                },
                onLoadingChange = { googleLoading = it },
                availableProviders = availableSocialProviders.value,
            )
            Spacer(Modifier.height(16.dp))
            // Disabled while social or password sign-in is loading. Clicking it switches to the
            // PhoneLoginScreen branch at the top.
            MelletiaSecondaryButton(
                text     = "Entrar com telefone",
                enabled  = !googleLoading && !submitting,
                onClick  = { phoneMode = true },
            )

            // ── Footer ───────────────────────────────────────────────────────
            Spacer(Modifier.height(32.dp))
            // The footer offers account creation through onNavigateToRegister.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Ainda sem conta?", color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.width(6.dp))
                TextButton(onClick = onNavigateToRegister) {
                    Text(
                        text       = "Criar conta",
                        color      = cs.primary,
                        fontWeight = FontWeight.SemiBold,
                        style      = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // Compiled into the layout only when BuildConfig.DEBUG is true.
            if (BuildConfig.DEBUG) {
                Spacer(Modifier.weight(1f))
                TextButton(
                    onClick  = { viewModel.debugBypassLogin() },
                    modifier = Modifier.padding(bottom = 8.dp).testTag("debug_login_button"),
                ) {
                    // Shown in yellow to stand apart from the normal controls.
                    Text("Login como Debug", color = Color.Yellow, fontSize = 12.sp)
                }
            }

            Spacer(Modifier.height(24.dp))
        }
    }
}

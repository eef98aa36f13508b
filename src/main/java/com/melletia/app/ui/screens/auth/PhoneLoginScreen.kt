/*
 * Renders a two-step phone sign-in flow in Compose. The public composable collects four flows from
 * the view model and picks a step from the current phone state. Two private step composables draw
 * the fields and buttons for that step. The typed number and code live here in remembered local
 * state and are passed as arguments when the view model is asked to send or check a code. Leaving
 * the screen happens only through the onAuthenticated callback once both auth and phone state
 * report success; the back arrow just calls onBack.
 */
package com.melletia.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.domain.model.AuthState
import com.melletia.app.ui.components.MelletiaPrimaryButton
import com.melletia.app.ui.components.MelletiaTextField
import com.melletia.app.ui.viewmodel.PhoneLoginState
import com.melletia.app.ui.viewmodel.PhoneLoginViewModel

/**
 * Phone-OTP login. Two steps in one screen — (1) enter the phone
 * number, (2) enter the SMS code. All state transitions live in [PhoneLoginViewModel];
 * this composable only renders the current [PhoneLoginState] and forwards intents.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhoneLoginScreen(
    onAuthenticated: () -> Unit,
    onBack: () -> Unit,
    viewModel: PhoneLoginViewModel = hiltViewModel(),
) {
    // Each flow is collected with lifecycle awareness, so collection pauses while the screen is
    // below the started state, and every new emission recomposes the parts that read it.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val errorMessage by viewModel.errorMessage.collectAsStateWithLifecycle()
    val loading by viewModel.loading.collectAsStateWithLifecycle()
    val authState by viewModel.authState.collectAsStateWithLifecycle()

    // Plain remember keeps the typed text across recompositions but not across activity
    // recreation, whereas the step itself comes from the view model.
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }

    // Leave once the user is signed in and the phone verification is done.
    LaunchedEffect(authState, state) {
        if (authState is AuthState.Authenticated && state is PhoneLoginState.Verified) {
            onAuthenticated()
        }
    }

    val cs = MaterialTheme.colorScheme
    androidx.compose.material3.Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = androidx.compose.material3.TopAppBarDefaults.topAppBarColors(
                    containerColor = cs.background,
                    navigationIconContentColor = cs.onBackground,
                ),
            )
        },
        containerColor = cs.background,
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(16.dp))
            Text(
                "Entrar com telefone",
                style = MaterialTheme.typography.headlineLarge,
                color = cs.onBackground,
            )
            Spacer(Modifier.height(8.dp))
            // The subtitle follows the step: a prompt for the number, a confirmation that the code
            // was sent, or a short signing-in message once Verified.
            Text(
                text = when (state) {
                    is PhoneLoginState.EnterPhone ->
                        "Introduz o teu número e enviamos-te um código por SMS."
                    is PhoneLoginState.CodeSent ->
                        "Código enviado. Introduz os 6 dígitos para confirmar."
                    is PhoneLoginState.Verified -> "A entrar…"
                },
                style = MaterialTheme.typography.bodyLarge,
                color = cs.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(32.dp))

            // The when subject is bound to s because a delegated property cannot be smart cast; s
            // gives typed access to phone and secondsLeft for CodeSent. Code input is reduced to
            // at most six digits, so pasting "12-34 567" stores "123456". Resending and editing
            // the number both clear the local code so old digits do not carry over. Verified
            // renders no step, leaving only the subtitle while the effect above waits to navigate.
            when (val s = state) {
                is PhoneLoginState.EnterPhone -> EnterPhoneStep(
                    phone = phone,
                    onPhoneChange = { phone = it; viewModel.clearError() },
                    loading = loading,
                    errorMessage = errorMessage,
                    onSubmit = { viewModel.requestCode(phone) },
                )
                is PhoneLoginState.CodeSent -> CodeStep(
                    phone = s.phone,
                    secondsLeft = s.secondsLeft,
                    code = code,
                    onCodeChange = { code = it.filter(Char::isDigit).take(6); viewModel.clearError() },
                    loading = loading,
                    errorMessage = errorMessage,
                    onVerify = { viewModel.verifyCode(code) },
                    onResend = { code = ""; viewModel.resendCode() },
                    onEditPhone = {
                        code = ""
                        viewModel.editPhone()
                    },
                )
                is PhoneLoginState.Verified -> Unit
            }

            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Phone step: the value lives with the caller, and each edit clears any error through
 * onPhoneChange. Submitting hands the raw text to the view model without local formatting or
 * validation.
 */
@Composable
private fun EnterPhoneStep(
    phone: String,
    onPhoneChange: (String) -> Unit,
    loading: Boolean,
    errorMessage: String?,
    onSubmit: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    MelletiaTextField(
        value = phone,
        onValueChange = onPhoneChange,
        label = "Número de telefone",
        leadingIcon = Icons.Filled.Phone,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Done,
        modifier = Modifier.fillMaxWidth().testTag("phone_login_number_field"),
    )
    // The error line appears only while the view model holds a message, so it disappears as soon
    // as the user edits the field.
    if (errorMessage != null) {
        Spacer(Modifier.height(10.dp))
        Text(
            text = errorMessage,
            color = cs.error,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.fillMaxWidth(),
        )
    }
    Spacer(Modifier.height(20.dp))
    // Disabled for blank input and during a request, so "   " or a second tap while loading sends
    // nothing. The loading flag also drives the button's busy look.
    MelletiaPrimaryButton(
        text = "Enviar código",
        onClick = onSubmit,
        isLoading = loading,
        enabled = phone.isNotBlank() && !loading,
        modifier = Modifier.testTag("phone_login_send_button"),
    )
}

/**
 * Code step: shows the number the code went to, with a button that returns to number entry. The
 * verify button depends on code length, which means exactly six digits because the caller strips
 * other characters and caps the length.
 */
@Composable
private fun CodeStep(
    phone: String,
    secondsLeft: Int,
    code: String,
    onCodeChange: (String) -> Unit,
    loading: Boolean,
    errorMessage: String?,
    onVerify: () -> Unit,
    onResend: () -> Unit,
    onEditPhone: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(phone, style = MaterialTheme.typography.bodyMedium, color = cs.onBackground)
        TextButton(onClick = onEditPhone) { Text("Alterar", color = cs.primary) }
    }
    Spacer(Modifier.height(12.dp))
    // The NumberPassword keyboard type asks for a numeric keyboard; the caller's filter still
    // enforces digits if other input arrives, for example by paste.
    MelletiaTextField(
        value = code,
        onValueChange = onCodeChange,
        label = "Código SMS",
        leadingIcon = Icons.Filled.Lock,
        keyboardType = KeyboardType.NumberPassword,
        imeAction = ImeAction.Done,
        modifier = Modifier.fillMaxWidth().testTag("phone_login_code_field"),
    )
    if (errorMessage != null) {
        Spacer(Modifier.height(10.dp))
        Text(
            text = errorMessage,
            color = cs.error,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.fillMaxWidth(),
        )
    }
    Spacer(Modifier.height(20.dp))
    // Enabled only at exactly six characters and while no request is running, so five digits keeps
    // it disabled.
    MelletiaPrimaryButton(
        text = "Verificar",
        onClick = onVerify,
        isLoading = loading,
        enabled = code.length == 6 && !loading,
        modifier = Modifier.testTag("phone_login_verify_button"),
    )
    Spacer(Modifier.height(12.dp))
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // While secondsLeft is positive, a countdown replaces the resend button, for example
        // "Reenviar em 45s". At zero or below, the button appears, but it stays disabled during
        // loading. Each new secondsLeft in state recomposes this box.
        if (secondsLeft > 0) {
            Text(
                text = "Reenviar em ${secondsLeft}s",
                style = MaterialTheme.typography.labelMedium,
                color = cs.onSurfaceVariant,
            )
        } else {
            TextButton(onClick = onResend, enabled = !loading) {
                Text("Reenviar código", color = cs.primary)
            }
        }
    }
}

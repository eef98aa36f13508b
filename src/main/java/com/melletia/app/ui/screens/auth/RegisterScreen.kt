/*
 * Renders the registration form and hands its values to AuthViewModel.register. Field text, the
 * anonymous flag, the submitting flag and the error text live in remembered local state, and the
 * submit button's enabled rule reads all of them plus the password strength score. After a submit,
 * control comes back through the ViewModel's authState flow. A LaunchedEffect keyed on that flow
 * clears submitting and then either calls onRegistered or shows the error message. submitting must
 * be set before register is called, since only that effect resets it.
 */
package com.melletia.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Checkbox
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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.domain.model.AuthState
import com.melletia.app.ui.components.MelletiaPrimaryButton
import com.melletia.app.ui.components.MelletiaTextField
import com.melletia.app.ui.components.PasswordStrengthMeter
import com.melletia.app.ui.components.rememberPasswordStrength
import com.melletia.app.ui.viewmodel.AuthViewModel

/**
 * Ecrã de registo — username + email, medidor de força de password,
 * e registo via `AuthViewModel.register()`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    onRegistered: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onBack: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // Collected only while the lifecycle is at least STARTED; each new value recomposes the screen
    // and restarts the effect below.
    val authState by viewModel.authState.collectAsStateWithLifecycle()

    // Held with remember, so the values start empty and last only as long as this composition.
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    // Conta anónima: checkbox que esconde o campo email — registar sem
    // email é não enviar esse campo. Nunca é o default.
    var anonima by remember { mutableStateOf(false) }
    var password by remember { mutableStateOf("") }
    // Drives the button's loading indicator; it stays true from the click until authState reaches
    // Authenticated or Error.
    var submitting by remember { mutableStateOf(false) }
    // Null hides the error text; every field edit, the checkbox and each submit reset it to null.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Its score gates the submit button, and the meter below is fed the same password.
    val strength = rememberPasswordStrength(password)

    // Reage às mudanças do estado de autenticação.
    LaunchedEffect(authState) {
        // The effect also runs on first composition with the current value, so an authState that
        // is already Authenticated on entry calls onRegistered at once. Any other state leaves the
        // form untouched.
        when (val state = authState) {
            is AuthState.Authenticated -> {
                submitting = false
                // Called only after submitting is cleared, so the button is no longer loading if
                // this screen stays composed.
                onRegistered()
            }
            is AuthState.Error -> {
                submitting = false
                // Shown under the strength meter until the user edits a field or submits again.
                errorMessage = state.message
            }
            else -> {}
        }
    }

    // Short alias read by the top bar and by every text colour below.
    val cs = MaterialTheme.colorScheme

    // padding(innerPadding) comes first so the scrolling column starts below the top bar; the 28
    // dp side padding sits inside the scroll.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Registar") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Voltar"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = cs.background,
                    navigationIconContentColor = cs.onBackground
                )
            )
        },
        containerColor = cs.background
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Criar identidade",
                style = MaterialTheme.typography.displaySmall,
                color = cs.onBackground
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Regista-te uma vez. O Melletia protege sempre.",
                style = MaterialTheme.typography.bodyLarge,
                color = cs.onSurfaceVariant
            )

            Spacer(Modifier.height(32.dp))

            // The test tags here and below are how UI tests find these nodes; renaming one breaks
            // any test that looks it up by that tag.
            MelletiaTextField(
                value = username,
                onValueChange = { username = it; errorMessage = null },
                label = "Nome de utilizador",
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("register_username_field"),
                leadingIcon = Icons.Filled.AlternateEmail
            )

            Spacer(Modifier.height(14.dp))

            // The email field leaves the composition while anonima is true, so no email can be
            // typed in that mode.
            if (!anonima) {
                MelletiaTextField(
                    value = email,
                    onValueChange = { email = it; errorMessage = null },
                    label = "Email",
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("register_email_field"),
                    leadingIcon = Icons.Filled.Email
                )
                Spacer(Modifier.height(14.dp))
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("register_anonima_row"),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Ticking also empties email, so unticking shows a blank field rather than the
                // earlier address; unticking never restores it.
                Checkbox(
                    checked = anonima,
                    onCheckedChange = {
                        anonima = it
                        if (it) email = ""
                        errorMessage = null
                    },
                    modifier = Modifier.testTag("register_anonima_checkbox")
                )
                Text(
                    text = "Criar conta anónima (sem email)",
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onSurface
                )
            }
            // The warning is shown only while anonima is true, and it uses the error colour.
            if (anonima) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Sem email não há recuperação. Se perderes a password, perdes a conta e as mensagens — não há reposição. Em troca, não guardamos nada que ligue esta conta a ti. Entras depois com o username.",
                    style = MaterialTheme.typography.bodySmall,
                    color = cs.error,
                    modifier = Modifier.testTag("register_anonima_aviso")
                )
            }

            Spacer(Modifier.height(14.dp))

            // isPassword masks the input; the value is passed to register untrimmed.
            MelletiaTextField(
                value = password,
                onValueChange = { password = it; errorMessage = null },
                label = "Palavra-passe",
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("register_password_field"),
                leadingIcon = Icons.Filled.Lock,
                isPassword = true
            )

            Spacer(Modifier.height(10.dp))

            // Reads the same password text as rememberPasswordStrength above, so the meter and the
            // button gate agree.
            PasswordStrengthMeter(password = password)

            // errorMessage is a delegated state property, so Kotlin cannot smart-cast it after
            // this check, and the text below uses !!.
            if (errorMessage != null) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = errorMessage!!,
                    style = MaterialTheme.typography.bodySmall,
                    color = cs.error,
                    modifier = Modifier.testTag("register_error_text")
                )
            }

            Spacer(Modifier.height(24.dp))

            // Username and email are trimmed, but the password is sent exactly as typed. Email
            // becomes null when anonima is set or the trimmed email is blank; otherwise the
            // trimmed value is sent, e.g. "  user1  " becomes "user1". The button is enabled only
            // when the username is not blank, the email is not blank unless anonima is set, the
            // password is not blank and the strength score is at least 2. For example, username
            // "user1" with anonima ticked, an empty email and a score of 2 is enabled, but the
            // same input with anonima unticked is disabled.
            MelletiaPrimaryButton(
                text = "Criar conta",
                onClick = {
                    submitting = true
                    errorMessage = null
                    val cleanUsername = username.trim()
                    val cleanEmail = email.trim()
                    // Anónima: email fica null.
                    viewModel.register(
                        username = cleanUsername,
                        email = if (anonima || cleanEmail.isBlank()) null else cleanEmail,
                        password = password
                    )
                },
                enabled = username.isNotBlank() &&
                    (anonima || email.isNotBlank()) &&
                    password.isNotBlank() &&
                    strength.score >= 2,
                isLoading = submitting,
                modifier = Modifier.testTag("register_submit_button")
            )

            Spacer(Modifier.height(24.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "Já tens conta?",
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant
                )
                Spacer(Modifier.width(6.dp))
                // Navigation is left to the caller, and no field state is passed on.
                TextButton(onClick = onNavigateToLogin) {
                    Text(
                        text = "Entrar",
                        style = MaterialTheme.typography.bodyMedium,
                        color = cs.primary
                    )
                }
            }

            Spacer(Modifier.height(24.dp))
        }
    }
}

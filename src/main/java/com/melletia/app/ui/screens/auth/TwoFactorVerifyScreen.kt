/*
 * Shows a second-factor code screen and sends the typed code, with the temporary token, to
 * AuthViewModel.validate2FA. The result comes back through the view model's authState flow, which
 * a LaunchedEffect watches. An Authenticated state either calls onVerified at once or, when it
 * carries a non-blank warning, first shows a dialog that cannot be dismissed. An Error state stops
 * the loading spinner and shows the message under the field. Four remembered values (code,
 * submitting, errorMessage, showBackupWarning) link the field, button and dialog, and they are
 * reset by user input or by the state handler.
 */
package com.melletia.app.ui.screens.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.domain.model.AuthState
import com.melletia.app.ui.components.MelletiaPrimaryButton
import com.melletia.app.ui.components.MelletiaTextField
import com.melletia.app.ui.viewmodel.AuthViewModel

/**
 * Passing null for onNavigateToSetup leaves the backup warning dialog with only its confirm
 * button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TwoFactorVerifyScreen(
    tempToken: String,
    email: String,
    onVerified: () -> Unit,
    onBack: () -> Unit,
    onNavigateToSetup: (() -> Unit)? = null,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so states
    // emitted in the background are seen as the latest value on return.
    val authState by viewModel.authState.collectAsStateWithLifecycle()
    var code by remember { mutableStateOf("") }
    // Drives the button's loading indicator. It is set true on click and set false only when
    // authState becomes Authenticated or Error, so any other state keeps the spinner running.
    var submitting by remember { mutableStateOf(false) }
    // Null means no error is shown. It is cleared on every edit and on every submit, so a stale
    // message never stays next to a new attempt.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var showBackupWarning by remember { mutableStateOf(false) }

    val cs = MaterialTheme.colorScheme

    // Keyed on authState, so the block relaunches whenever the collected value changes. An
    // unchanged value does not run it again.
    LaunchedEffect(authState) {
        when (val s = authState) {
            is AuthState.Authenticated -> {
                // Cleared before either branch so the button is usable again if the user returns
                // from the dialog's setup path.
                submitting = false
                // Se o backend devolveu um aviso, mostra-o antes de avancar
                // para o ecra principal.
                if (!s.warning.isNullOrBlank()) showBackupWarning = true else onVerified()
            }
            is AuthState.Error -> { submitting = false; errorMessage = s.message }
            else -> Unit
        }
    }

    // Aviso de codigos de recuperacao.
    if (showBackupWarning) {
        // onDismissRequest does nothing, so tapping outside or pressing back keeps the dialog
        // open. Both buttons clear showBackupWarning before navigating, so it is not shown again
        // on recomposition.
        AlertDialog(
            onDismissRequest = { /* forca o utilizador a escolher uma acao */ },
            title = { Text("Atenção aos códigos de recuperação") },
            text = { Text("Um dos teus códigos de recuperação foi gasto, ou estão quase a acabar. Recomendamos-te que gere e anote novos códigos agora.") },
            confirmButton = {
                TextButton(
                    onClick = { showBackupWarning = false; onVerified() },
                    modifier = Modifier.testTag("backup_warning_dismiss")
                ) { Text("Entendi", color = MaterialTheme.colorScheme.primary) }
            },
            dismissButton = {
                if (onNavigateToSetup != null) {
                    // This path goes to setup without calling onVerified, so the caller's setup
                    // route must handle where the user lands afterwards.
                    TextButton(
                        onClick = { showBackupWarning = false; onNavigateToSetup() },
                        modifier = Modifier.testTag("backup_warning_view_codes")
                    ) { Text("Ver códigos", color = MaterialTheme.colorScheme.primary) }
                }
            }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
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
                text = "Verificação em dois passos",
                style = MaterialTheme.typography.displaySmall,
                color = cs.onBackground
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Introduz o código de 6 dígitos da tua app de autenticação (ou um código de recuperação).",
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(4.dp))
            // A blank email hides this line entirely, leaving only the fixed spacers.
            if (email.isNotBlank()) {
                Text(
                    text = email,
                    style = MaterialTheme.typography.bodySmall,
                    color = cs.primary
                )
            }
            Spacer(modifier = Modifier.height(28.dp))

            // The filter keeps only letters and digits, so "abcd-1234" becomes "abcd8chars" style
            // input "abcd1234". Char.isLetter and isDigit are Unicode-aware, so non-ASCII letters
            // and digits also pass. Any edit clears the error text.
            MelletiaTextField(
                value = code,
                onValueChange = { code = it.filter { c -> c.isDigit() || c.isLetter() }; errorMessage = null },
                label = "Código",
                modifier = Modifier.fillMaxWidth().testTag("twofa_code_field"),
                leadingIcon = Icons.Filled.Security,
                keyboardType = KeyboardType.Ascii
            )

            // The spacer sits inside the let so no extra gap appears when there is no error.
            errorMessage?.let {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = it,
                    color = cs.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.testTag("twofa_error_text")
                )
            }

            Spacer(modifier = Modifier.height(24.dp))
            // Enabled once the code has at least 6 characters: "123456" enables it, and longer
            // recovery codes pass too, with no upper limit. The click sets submitting before
            // calling the view model, so the spinner shows until the state handler clears it.
            MelletiaPrimaryButton(
                text = "Validar código",
                onClick = {
                    submitting = true
                    errorMessage = null
                    viewModel.validate2FA(tempToken, code.trim())
                },
                modifier = Modifier.testTag("twofa_submit_button"),
                isLoading = submitting,
                enabled = code.length >= 6
            )
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/*
 * Renders a password-recovery form that takes an email, sends it through
 * AuthViewModel.forgotPassword and shows the outcome below the field. Four remembered state
 * holders drive the UI: the typed email, a submitting flag that sets the primary button's loading
 * state, and separate success and error messages. Editing the field clears both messages. Each
 * submit also clears them before its callback sets exactly one. Moving to another screen is left
 * to the caller through onBack and onNavigateToReset.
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
import androidx.compose.material.icons.filled.Email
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.ui.components.MelletiaPrimaryButton
import com.melletia.app.ui.components.MelletiaTextField
import com.melletia.app.ui.viewmodel.AuthViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForgotPasswordScreen(
    onNavigateToReset: () -> Unit,
    onBack: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel(),
) {
    // These values survive recomposition through remember but are not restored after a
    // configuration change, since rememberSaveable is not used.
    var email by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    // Null means no message; each feedback text is composed only while its value is non-null.
    var successMessage by remember { mutableStateOf<String?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    val c = MaterialTheme.colorScheme
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = c.background,
                    navigationIconContentColor = c.onBackground,
                ),
            )
        },
        containerColor = c.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Recuperar acesso",
                color = c.onBackground,
                style = MaterialTheme.typography.displaySmall,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Indica o email associado à tua identidade Melletia. Enviamos-te as " +
                    "instruções para redefinir a palavra-passe.",
                color = c.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(28.dp))

            MelletiaTextField(
                value = email,
                onValueChange = { email = it; errorMessage = null; successMessage = null },
                label = "Email",
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("forgot_email_field"),
                leadingIcon = Icons.Filled.Email,
            )
            // The 12 dp spacer sits inside let, so no gap is reserved when there is no message.
            errorMessage?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = c.error, style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.testTag("forgot_error_text"))
            }
            successMessage?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = c.primary, style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.testTag("forgot_success_text"))
            }
            Spacer(Modifier.height(24.dp))

            // Only a blank email sets enabled to false; submitting reaches the button solely as
            // isLoading, so how taps behave while loading is up to MelletiaPrimaryButton.
            MelletiaPrimaryButton(
                text    = "Enviar instruções",
                onClick = remember(viewModel) {
                    {
                        // Clearing both messages first keeps the previous outcome from showing
                        // next to the loading state of a new submit.
                        submitting = true
                        errorMessage = null
                        successMessage = null
                        viewModel.forgotPassword(email.trim()) { result ->
                            submitting = false
                            // Only one branch runs for a given Result; a failure whose exception
                            // has a null message falls back to the generic text "Erro".
                            result.onSuccess { successMessage = it }
                                .onFailure { errorMessage = it.message ?: "Erro" }
                        }
                    }
                },
                modifier = Modifier.testTag("forgot_submit_button"),
                isLoading = submitting,
                enabled  = email.isNotBlank(),
            )
            Spacer(Modifier.height(20.dp))
            // Lets a user who already has a code go straight to the reset screen without sending
            // another request.
            androidx.compose.material3.TextButton(onClick = onNavigateToReset) {
                androidx.compose.material3.Text(
                    "Já tenho o código",
                    color = c.primary,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

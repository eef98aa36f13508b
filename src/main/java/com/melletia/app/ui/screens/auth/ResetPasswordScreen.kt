/*
 * Collects a recovery token, a numeric code and a new password, and passes them to
 * AuthViewModel.resetPassword when the submit button is pressed. All form state is held in
 * remembered Compose state inside ResetPasswordScreen. Editing any field clears the shown error.
 * The result callback turns off the loading flag, then either calls onResetDone or shows the
 * failure message. The button is enabled only when all three fields are non-blank and the strength
 * score reaches 2.
 */
package com.melletia.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.ui.components.MelletiaPrimaryButton
import com.melletia.app.ui.components.MelletiaTextField
import com.melletia.app.ui.components.PasswordStrengthMeter
import com.melletia.app.ui.components.rememberPasswordStrength
import com.melletia.app.ui.viewmodel.AuthViewModel

/**
 * onResetDone runs only on a successful result, and onBack is wired to the top bar arrow;
 * viewModel defaults to the Hilt-provided instance unless a caller passes one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResetPasswordScreen(
    onResetDone: () -> Unit,
    onBack: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // Held with remember rather than a saveable variant, so these values are not restored after
    // the activity is recreated.
    var token by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // Drives the button's isLoading: set true just before the request and false at the start of
    // its callback.
    var submitting by remember { mutableStateOf(false) }
    // Null means no message is shown; any field edit or a new submit resets it to null.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Recomputed from the current newPassword; only its score is read here, to gate the submit
    // button.
    val strength = rememberPasswordStrength(newPassword)

    val cs = MaterialTheme.colorScheme

    Scaffold(
        containerColor = cs.background,
        topBar = {
            TopAppBar(
                title = { Text("") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = cs.background,
                    navigationIconContentColor = cs.onBackground
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "Redefinir palavra-passe",
                style = MaterialTheme.typography.displaySmall,
                color = cs.onBackground
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Introduz o token e o código de recuperação que recebeste por email.",
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant
            )
            Spacer(Modifier.height(28.dp))

            // Clearing errorMessage on every change hides a previous failure as soon as the user
            // edits the form.
            MelletiaTextField(
                value = token,
                onValueChange = { token = it; errorMessage = null },
                label = "Token",
                leadingIcon = Icons.Filled.VpnKey,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("reset_token_field")
            )
            Spacer(Modifier.height(14.dp))

            // A number keyboard is requested, and the value is trimmed before it is submitted.
            MelletiaTextField(
                value = code,
                onValueChange = { code = it; errorMessage = null },
                label = "Código",
                leadingIcon = Icons.Filled.Pin,
                keyboardType = KeyboardType.Number,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("reset_code_field")
            )
            Spacer(Modifier.height(14.dp))

            MelletiaTextField(
                value = newPassword,
                onValueChange = { newPassword = it; errorMessage = null },
                label = "Nova palavra-passe",
                leadingIcon = Icons.Filled.Lock,
                isPassword = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("reset_password_field")
            )
            Spacer(Modifier.height(10.dp))
            // The meter receives the raw password itself, separately from the strength value
            // computed above.
            PasswordStrengthMeter(password = newPassword)

            // errorMessage is a delegated var, so Kotlin cannot smart-cast it after this check;
            // hence the !! below.
            if (errorMessage != null) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = errorMessage!!,
                    color = cs.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.testTag("reset_error_text")
                )
            }

            Spacer(Modifier.height(24.dp))

            // Token and code are trimmed, so " abc " is sent as "abc". The password is sent as
            // typed, keeping any edge spaces. With every field filled but a strength score of 1,
            // the button stays disabled.
            MelletiaPrimaryButton(
                text = "Atualizar palavra-passe",
                onClick = {
                    submitting = true
                    errorMessage = null
                    viewModel.resetPassword(token.trim(), code.trim(), newPassword) { result ->
                        submitting = false
                        result.onSuccess { onResetDone() }
                        // Falls back to "Erro" when the failure carries no message.
                        result.onFailure { errorMessage = it.message ?: "Erro" }
                    }
                },
                modifier = Modifier.testTag("reset_submit_button"),
                isLoading = submitting,
                enabled = token.isNotBlank() && code.isNotBlank() && newPassword.isNotBlank() && strength.score >= 2
            )

            // Leaves space below the button when the column is scrolled to its end.
            Spacer(Modifier.height(24.dp))
        }
    }
}

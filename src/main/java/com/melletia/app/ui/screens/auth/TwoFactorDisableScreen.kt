/*
 * Renders a screen that turns off two-factor authentication once the user supplies the current
 * password and a six-digit authenticator code. Remembered Compose state holds both inputs, a
 * submitting flag and an optional error message, and editing either field clears that message. The
 * submit button is enabled only when the password is not blank and the code has exactly six
 * characters. Tapping it passes both values to the view model's disable with a callback that ends
 * the loading state, then calls onDisabled or shows the failure's message.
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
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Security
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.ui.components.MelletiaPrimaryButton
import com.melletia.app.ui.components.MelletiaTextField
import com.melletia.app.ui.viewmodel.TwoFactorSetupViewModel

/** Desactiva 2FA con la password actual y un TOTP vigente. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TwoFactorDisableScreen(
    onBack: () -> Unit,
    onDisabled: () -> Unit,
    viewModel: TwoFactorSetupViewModel = hiltViewModel(),
) {
    // Each value is kept with remember, so it survives recomposition but starts again from its
    // initial value when this composable leaves and re-enters the composition.
    var password by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // Drives the button's loading indicator; it is set true just before disable is called and set
    // false again in the callback, whatever the result.
    var submitting by remember { mutableStateOf(false) }
    // Null means no message is shown; it is filled from a failed result and cleared by any edit or
    // new submit.
    var error by remember { mutableStateOf<String?>(null) }

    // Short alias for the theme's color scheme, shared by the app bar, the screen container and
    // the texts below.
    val cs   = MaterialTheme.colorScheme

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "Desactivar 2FA",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Volver",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = cs.background,
                    navigationIconContentColor = cs.onBackground,
                    titleContentColor = cs.onBackground,
                ),
            )
        },
        containerColor = cs.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .testTag("twofa_disable_screen")
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
        ) {
            Text(
                text = "Para desactivar a verificação em dois passos, confirma a tua palavra-passe e um código actual do Authenticator.",
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(24.dp))

            // The password is masked through isPassword, and each keystroke also clears error, so
            // an old failure message disappears as soon as the user edits.
            MelletiaTextField(
                value = password,
                onValueChange = { password = it; error = null },
                label = "Palavra-passe",
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("twofa_disable_password_field"),
                leadingIcon = Icons.Filled.Lock,
                isPassword = true,
            )
            Spacer(Modifier.height(16.dp))
            // Input is sanitised on every change by keeping only digit characters and truncating
            // to six; for example, typing "12a34 567" leaves "123456".
            MelletiaTextField(
                value = code,
                onValueChange = { code = it.filter(Char::isDigit).take(6); error = null },
                label = "Código TOTP",
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("twofa_disable_code_field"),
                leadingIcon = Icons.Filled.Security,
                keyboardType = KeyboardType.Number,
            )
            // The later error!! is needed because error is a delegated property, which Kotlin
            // cannot smart-cast to non-null after this check.
            if (error != null) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = error!!,
                    modifier = Modifier.testTag("twofa_disable_error_text"),
                    color = cs.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.height(24.dp))
            // Recomputed on every recomposition from the current state; a code such as "12345" or
            // a password of only spaces keeps the button disabled.
            val canConfirm = password.isNotBlank() && code.length == 6
            MelletiaPrimaryButton(
                text = "Desactivar 2FA",
                onClick = {
                    submitting = true
                    error = null
                    viewModel.disable(password, code) { result ->
                        submitting = false
                        // Success calls onDisabled. On failure, the exception's message is shown,
                        // or the generic Portuguese text when that message is null.
                        if (result.isSuccess) onDisabled()
                        result.exceptionOrNull()?.let {
                            error = it.message ?: "Erro ao desactivar 2FA"
                        }
                    }
                },
                modifier = Modifier.testTag("twofa_disable_submit_button"),
                isLoading = submitting,
                enabled = canConfirm,
            )
            // Bottom spacing inside the scrolling column, so the button does not sit flush against
            // the end of the scrolled content.
            Spacer(Modifier.height(24.dp))
        }
    }
}

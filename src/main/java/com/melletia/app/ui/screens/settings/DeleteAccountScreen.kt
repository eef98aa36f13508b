/*
 * Gates permanent account deletion behind two inputs: an exact confirmation word and the current
 * password. It then asks the injected AuthViewModel to delete the account. The deleteAccount
 * success callback does nothing; leaving the screen is driven by a LaunchedEffect that watches
 * authState. It calls onAccountDeleted once the state turns Unauthenticated while a request is in
 * flight. A failure whose message mentions 2FA, TOTP or two-factor opens a dialog for a six-digit
 * code, and confirming it reruns the same request with that code added. All form state is
 * remembered locally inside the composable, so the form survives recomposition but not leaving
 * composition.
 */
package com.melletia.app.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.domain.model.AuthState
import com.melletia.app.ui.viewmodel.AuthViewModel

/**
 * Callers supply only the two navigation callbacks. The view model defaults to the Hilt-scoped
 * instance, and tests or previews can pass their own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeleteAccountScreen(
    onAccountDeleted: () -> Unit,
    onBack: () -> Unit,
    authViewModel: AuthViewModel = hiltViewModel()
) {
    // Collection pauses when the lifecycle drops below started. This screen only reacts to the
    // Unauthenticated variant.
    val authState by authViewModel.authState.collectAsStateWithLifecycle()
    val cs = MaterialTheme.colorScheme
    
    // Confirmation text must match exactly
    var confirmText by remember { mutableStateOf("") }
    // The password is kept after a failed attempt, so the 2FA retry resends the same password
    // without the user retyping it.
    var password by remember { mutableStateOf("") }
    // Doubles as the "request in flight" flag. The effect below checks it so that an
    // Unauthenticated state arriving without a delete request does not trigger navigation.
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var show2FADialog by remember { mutableStateOf(false) }
    // Stays empty until the dialog is used. An empty value is sent as null, meaning no second
    // factor.
    var twoFACode by remember { mutableStateOf("") }
    
    // The trim tolerates surrounding spaces, but the comparison is case-sensitive. " APAGAR "
    // passes, while "apagar" or "Apagar" does not.
    val confirmationValid = confirmText.trim() == "APAGAR"
    // Including !isLoading disables the button during a request, which prevents a second
    // concurrent delete.
    val canDelete = confirmationValid && password.isNotBlank() && !isLoading
    
    // Handle successful deletion
    LaunchedEffect(authState) {
        // The effect reruns only when authState changes. Navigation therefore depends on isLoading
        // already being true when the Unauthenticated value arrives.
        if (authState is AuthState.Unauthenticated && isLoading) {
            isLoading = false
            // isLoading is reset first so that a later recomposition with the same state cannot
            // call onAccountDeleted again.
            onAccountDeleted()
        }
    }
    
    // A local function that reads password and twoFACode at call time. The dialog's confirm button
    // therefore sends whatever code is in the field at that moment.
    fun performDelete() {
        isLoading = true
        errorMessage = null
        // On the first attempt twoFACode is empty, so null is sent. After the dialog it holds
        // exactly six digits, because the confirm button requires length 6.
        authViewModel.deleteAccount(password, twoFACode.ifBlank { null }) { result ->
            result.fold(
                onSuccess = {
                    // Navigation handled by LaunchedEffect
                },
                onFailure = { error ->
                    isLoading = false
                    val msg = error.message ?: ""
                    // Check if 2FA is required
                    if (msg.contains("2fa", ignoreCase = true) || 
                        msg.contains("totp", ignoreCase = true) ||
                        msg.contains("two-factor", ignoreCase = true)) {
                        show2FADialog = true
                    } else {
                        // The Portuguese fallback is used only when the exception has no message
                        // or a blank one. Otherwise the raw message is shown.
                        errorMessage = msg.ifBlank { "Não foi possível apagar a conta" }
                    }
                }
            )
        }
    }
    
    // The top bar's back arrow and the cancel button at the bottom both call onBack, giving two
    // exits with the same behaviour.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Apagar conta") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Voltar", tint = cs.onBackground)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = cs.background,
                    titleContentColor = cs.onBackground
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(cs.background)
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Warning icon
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = null,
                tint = cs.error,
                modifier = Modifier.padding(bottom = 16.dp)
            )
            
            // The headline and the icon use cs.error to mark the action as destructive. The button
            // below uses the same colour.
            Text(
                "Apagar conta permanentemente",
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                color = cs.error
            )
            
            Spacer(Modifier.height(16.dp))
            
            Text(
                "Esta acção é irreversível. Todos os teus dados serão permanentemente apagados, incluindo mensagens, chaves de encriptação, contactos e histórico de chamadas.",
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant
            )
            
            Spacer(Modifier.height(8.dp))
            
            Text(
                "Após a eliminação, não será possível recuperar a conta nem qualquer informação associada.",
                style = MaterialTheme.typography.bodySmall,
                color = cs.onSurfaceVariant
            )
            
            // The larger gap separates the warning copy from the inputs.
            Spacer(Modifier.height(28.dp))
            
            // Confirmation instruction
            Text(
                "Escreve APAGAR para confirmar:",
                style = MaterialTheme.typography.labelLarge,
                color = cs.onBackground,
                modifier = Modifier.fillMaxWidth()
            )
            
            Spacer(Modifier.height(8.dp))
            
            // isError turns on only once something is typed. An empty field is not shown red, but
            // any non-blank text other than the trimmed word is.
            OutlinedTextField(
                value = confirmText,
                onValueChange = { confirmText = it },
                placeholder = { Text("APAGAR", color = cs.onSurfaceVariant) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                isError = confirmText.isNotBlank() && !confirmationValid
            )
            
            Spacer(Modifier.height(20.dp))
            
            // Password field
            Text(
                "Palavra-passe actual:",
                style = MaterialTheme.typography.labelLarge,
                color = cs.onBackground,
                modifier = Modifier.fillMaxWidth()
            )
            
            Spacer(Modifier.height(8.dp))
            
            // The input is masked on screen by PasswordVisualTransformation. The state still holds
            // the plain value, which is what gets sent.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                placeholder = { Text("Palavra-passe", color = cs.onSurfaceVariant) },
                modifier = Modifier.fillMaxWidth(),
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true
            )
            
            // Error message
            errorMessage?.let {
                // This block appears only while errorMessage is non-null. Each new attempt clears
                // the message at the start of performDelete, so the block vanishes during a retry.
                Spacer(Modifier.height(12.dp))
                Text(
                    it, 
                    style = MaterialTheme.typography.bodySmall, 
                    color = cs.error
                )
            }
            
            Spacer(Modifier.height(28.dp))
            
            // Disabled colours are translucent variants of the error colours, so the button still
            // reads as destructive before the form is valid.
            Button(
                onClick = { performDelete() },
                enabled = canDelete,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(
                    containerColor = cs.error,
                    contentColor = cs.onError,
                    disabledContainerColor = cs.error.copy(alpha = 0.35f),
                    disabledContentColor = cs.onError.copy(alpha = 0.7f)
                )
            ) {
                // While loading, the spinner replaces the label. The button is also disabled,
                // because canDelete is false.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = cs.onError,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text(
                        "APAGAR MINHA CONTA",
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                        color = cs.onError
                    )
                }
            }
            
            Spacer(Modifier.height(16.dp))
            
            // Cancel only navigates back. It does not cancel a deleteAccount call already in
            // flight.
            TextButton(
                onClick = onBack
            ) {
                Text(
                    "cancelar",
                    style = MaterialTheme.typography.labelLarge,
                    color = cs.onSurface
                )
            }
        }
    }
    
    // 2FA Dialog
    if (show2FADialog) {
        // Both dismiss paths clear the typed code. Confirming only hides the dialog and reruns
        // performDelete, which sends the code with the current password.
        AlertDialog(
            onDismissRequest = { 
                show2FADialog = false
                twoFACode = ""
            },
            title = { Text("Autenticação de dois factores") },
            text = {
                Column {
                    // The dialog is drawn outside the Scaffold, over the whole screen, whenever
                    // show2FADialog is true.
                    Text(
                        "A tua conta tem autenticação de dois factores activa. Introduz o código TOTP para confirmar a eliminação.",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(12.dp))
                    // Input is reduced to digits and capped at six characters. For example,
                    // pasting "12 34-5678" yields "123456", which enables the confirm button.
                    OutlinedTextField(
                        value = twoFACode,
                        onValueChange = { twoFACode = it.filter { c -> c.isDigit() }.take(6) },
                        placeholder = { Text("000000") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { 
                        show2FADialog = false
                        performDelete()
                    },
                    enabled = twoFACode.length == 6
                ) {
                    // Confirming hides the dialog before performDelete runs. A fresh 2FA failure
                    // can then set show2FADialog back to true and reopen it.
                    Text("Confirmar e apagar", color = cs.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { 
                    show2FADialog = false
                    twoFACode = ""
                }) {
                    // This path and onDismissRequest both reset the code. A later delete attempt
                    // then starts again without a second factor.
                    Text("cancelar")
                }
            },
            icon = {
                Icon(
                    imageVector = Icons.Filled.Warning,
                    contentDescription = null,
                    tint = cs.error
                )
            }
        )
    }
}

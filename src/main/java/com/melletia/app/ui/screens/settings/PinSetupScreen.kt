/*
 * Renders a settings form where the user types and saves three separate four-digit PINs (normal,
 * decoy and panic) and can remove the decoy or panic one once it is configured. The typed text of
 * each field lives in remembered Compose state local to the screen, while whether each PIN is
 * already configured and whether an operation is running come from the view model's uiState flow.
 * A save button first checks the typed value with isValidPin and arePinsDifferent and writes any
 * message into one shared validationError. If both checks pass, it hands the PIN to the view model
 * together with a callback. That callback launches on the screen's coroutine scope to show a
 * snackbar with the outcome and then clear the field.
 */
package com.melletia.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.panic.PinUiState
import com.melletia.app.panic.PinViewModel
import kotlinx.coroutines.launch

/**
 * Screen for configuring triple PIN protection:
 * normal, decoy, and panic.
 *
 * - **Normal PIN**: unlocks the app with real data.
 * - **Decoy PIN**: unlocks the app with fake data.
 * - **Panic PIN**: wipes ALL user data permanently.
 *
 * @param onBack Navigation callback for the back button.
 * @param modifier Optional modifier for the screen root.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PinSetupScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PinViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so the flow is only gathered while the screen is at
    // least started. This single state drives the spinner, the "Configurado" labels, the normal
    // button's label, the visibility of both remove buttons and the loading guard on every button.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition. Every view model callback below reports
    // its success or failure text through it.
    val snackbarHostState = remember { SnackbarHostState() }
    // The view model callbacks are plain lambdas, but showSnackbar is a suspending call, so each
    // callback launches into this composition-bound scope. Its coroutines are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // Normal PIN state
    val normalPin = remember { mutableStateOf("") }
    // Decoy PIN state
    val decoyPin = remember { mutableStateOf("") }
    // Panic PIN state
    val panicPin = remember { mutableStateOf("") }
    // Validation error shown at the top of the form
    val validationError = remember { mutableStateOf<String?>(null) }

    // The test tags here and on the fields and buttons give UI tests stable handles that do not
    // depend on the Portuguese labels.
    Scaffold(
        modifier = modifier.testTag("pin_setup_screen"),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { Text("Segurança") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Voltar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Spacer(modifier = Modifier.height(8.dp))

            // Validation error shown at the top of the form
            validationError.value?.let { error ->
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }

            // While loading is true, the spinner appears above the sections and the same flag
            // disables all save and remove buttons. This stops a second request from being started
            // before the first one reports back.
            if (uiState.loading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(8.dp),
                )
            }

            // ─── Normal PIN Section ──────────────────────────────────
            Text(
                text = "PIN normal",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(
                text = "PIN principal para aceder a aplicacao. Obrigatorio para activar o bloqueio por PIN.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // The "Configurado" label reflects only the view model state, not the text field. It
            // stays visible after the field is cleared following a save.
            if (uiState.normalEnabled) {
                Text(
                    text = "Configurado",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.tertiary,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }

            // onValueChange accepts an edit only if the whole new value is at most four characters
            // and all digits; any other edit is dropped and the field keeps its previous text. For
            // example, pasting "12345" into an empty field leaves it empty rather than truncating
            // it, and typing "a" after "12" leaves "12". Char.isDigit also accepts non-ASCII
            // decimal digits.
            OutlinedTextField(
                value = normalPin.value,
                onValueChange = { newValue ->
                    if (newValue.length <= 4 && newValue.all { it.isDigit() }) {
                        normalPin.value = newValue
                        // Any accepted keystroke in any of the three fields clears the shared
                        // error. A message raised by one section therefore disappears as soon as
                        // another field is edited.
                        validationError.value = null
                    }
                },
                label = { Text("Novo PIN normal") },
                placeholder = { Text("4 digitos") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("normal_pin_input"),
            )

            // Save runs in a fixed order: format check, then distinctness against the other
            // fields, then clearing the error, and only then the view model call. The button is
            // enabled only at exactly four characters, so the format check mainly repeats that
            // guard.
            Button(
                onClick = {
                    if (!isValidPin(normalPin.value)) {
                        validationError.value = "O PIN deve ter exactamente 4 digitos."
                        return@Button
                    }
                    if (!arePinsDifferent(uiState, normalPin, decoyPin, panicPin, normalPin.value, "normal")) {
                        validationError.value = "Todos os PINs devem ser diferentes."
                        return@Button
                    }
                    validationError.value = null
                    viewModel.setupNormalPin(normalPin.value) { result ->
                        scope.launch {
                            // A failure shows the exception's message when it has one, and
                            // otherwise falls back to a generic save error.
                            result.onSuccess {
                                snackbarHostState.showSnackbar("PIN normal guardado.")
                            }.onFailure { error ->
                                snackbarHostState.showSnackbar(error.message ?: "Erro ao guardar PIN.")
                            }
                            // The field is cleared after either outcome, so a failed save must be
                            // retyped. Once cleared, this value also drops out of later
                            // arePinsDifferent comparisons, which only look at non-empty fields.
                            normalPin.value = ""
                        }
                    }
                },
                enabled = normalPin.value.length == 4 && !uiState.loading,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("pin_save_normal"),
            ) {
                // The label switches between "Alterar" and "Guardar" from normalEnabled alone. The
                // same save action runs in both cases.
                Text(if (uiState.normalEnabled) "Alterar PIN normal" else "Guardar PIN normal")
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

            // ─── Decoy PIN Section ───────────────────────────────────
            Text(
                text = "PIN de demonstracao",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(
                text = "Ao introduzir este PIN, a aplicacao mostra dados falsos em vez dos dados reais. " +
                    "Util para situacoes em que seja obrigado a desbloquear o telemovel.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            if (uiState.decoyEnabled) {
                Text(
                    text = "Configurado",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.tertiary,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }

            // The decoy field is enabled once the view model reports a normal PIN, or as soon as a
            // single character is typed into the normal field. Clearing the normal field before
            // any normal PIN is saved disables it again, although text already typed here stays.
            OutlinedTextField(
                value = decoyPin.value,
                onValueChange = { newValue ->
                    if (newValue.length <= 4 && newValue.all { it.isDigit() }) {
                        decoyPin.value = newValue
                        validationError.value = null
                    }
                },
                label = { Text("Novo PIN decoy") },
                placeholder = { Text("4 digitos") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("decoy_pin_input"),
                enabled = uiState.normalEnabled || normalPin.value.isNotEmpty(),
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Runs the same sequence as the normal save, passing "decoy" so arePinsDifferent
                // skips the decoy field itself. Both buttons in this row take weight 1f: they
                // split the width evenly when Remover is shown, and Guardar fills the row when it
                // is not.
                Button(
                    onClick = {
                        if (!isValidPin(decoyPin.value)) {
                            validationError.value = "O PIN deve ter exactamente 4 digitos."
                            return@Button
                        }
                        if (!arePinsDifferent(uiState, normalPin, decoyPin, panicPin, decoyPin.value, "decoy")) {
                            validationError.value = "Todos os PINs devem ser diferentes."
                            return@Button
                        }
                        validationError.value = null
                        viewModel.setupDecoyPin(decoyPin.value) { result ->
                            scope.launch {
                                result.onSuccess {
                                    snackbarHostState.showSnackbar("PIN decoy guardado.")
                                }.onFailure { error ->
                                    snackbarHostState.showSnackbar(error.message ?: "Erro ao guardar PIN.")
                                }
                                decoyPin.value = ""
                            }
                        }
                    },
                    enabled = decoyPin.value.length == 4 && !uiState.loading,
                    modifier = Modifier
                        .weight(1f)
                        .testTag("pin_save_decoy"),
                ) {
                    Text("Guardar")
                }

                // Remover appears only when the view model reports a decoy PIN. It performs no
                // local checks and calls removeDecoyPin directly, guarded only by the loading
                // flag.
                if (uiState.decoyEnabled) {
                    OutlinedButton(
                        onClick = {
                            viewModel.removeDecoyPin { result ->
                                scope.launch {
                                    result.onSuccess {
                                        snackbarHostState.showSnackbar("PIN decoy removido.")
                                    }.onFailure { error ->
                                        snackbarHostState.showSnackbar(error.message ?: "Erro ao remover PIN.")
                                    }
                                    // Any half-typed decoy text is discarded once the remove
                                    // result arrives, whether it succeeded or failed.
                                    decoyPin.value = ""
                                }
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !uiState.loading,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    ) {
                        Text("Remover")
                    }
                }
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

            // ─── Panic PIN Section ────────────────────────────────────
            Row(verticalAlignment = Alignment.CenterVertically) {
                // contentDescription is null because the title text beside the icon already names
                // the section.
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(end = 8.dp),
                )
                Text(
                    text = "PIN de panico",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.error,
                )
            }
            Text(
                text = "ATENCAO: ao introduzir este PIN, TODOS os dados da aplicacao serao " +
                    "permanentemente apagados do dispositivo e do servidor. " +
                    "Esta accao e irreversivel. Use apenas em situacoes de emergencia.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error.copy(alpha = 0.8f),
            )

            if (uiState.panicEnabled) {
                Text(
                    text = "Configurado",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.tertiary,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }

            // Uses the same enable rule as the decoy field, so both optional PINs depend on a
            // normal PIN being configured or being typed.
            OutlinedTextField(
                value = panicPin.value,
                onValueChange = { newValue ->
                    if (newValue.length <= 4 && newValue.all { it.isDigit() }) {
                        panicPin.value = newValue
                        validationError.value = null
                    }
                },
                label = { Text("Novo PIN de panico") },
                placeholder = { Text("4 digitos") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("panic_pin_input"),
                enabled = uiState.normalEnabled || normalPin.value.isNotEmpty(),
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Runs the same validate-then-save flow with type "panic". The error container
                // colour sets this save apart from the other two.
                Button(
                    onClick = {
                        if (!isValidPin(panicPin.value)) {
                            validationError.value = "O PIN deve ter exactamente 4 digitos."
                            return@Button
                        }
                        if (!arePinsDifferent(uiState, normalPin, decoyPin, panicPin, panicPin.value, "panic")) {
                            validationError.value = "Todos os PINs devem ser diferentes."
                            return@Button
                        }
                        validationError.value = null
                        viewModel.setupPanicPin(panicPin.value) { result ->
                            scope.launch {
                                result.onSuccess {
                                    snackbarHostState.showSnackbar("PIN de panico guardado.")
                                }.onFailure { error ->
                                    snackbarHostState.showSnackbar(error.message ?: "Erro ao guardar PIN.")
                                }
                                panicPin.value = ""
                            }
                        }
                    },
                    enabled = panicPin.value.length == 4 && !uiState.loading,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    modifier = Modifier
                        .weight(1f)
                        .testTag("pin_save_panic"),
                ) {
                    Text("Guardar")
                }

                // Mirrors the decoy removal: shown only when panicEnabled is true, with no local
                // validation before removePanicPin.
                if (uiState.panicEnabled) {
                    OutlinedButton(
                        onClick = {
                            viewModel.removePanicPin { result ->
                                scope.launch {
                                    result.onSuccess {
                                        snackbarHostState.showSnackbar("PIN de panico removido.")
                                    }.onFailure { error ->
                                        snackbarHostState.showSnackbar(error.message ?: "Erro ao remover PIN.")
                                    }
                                    panicPin.value = ""
                                }
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !uiState.loading,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    ) {
                        Text("Remover")
                    }
                }
            }

            // This bottom space lets the last row of buttons scroll clear of the screen edge
            // inside the vertically scrolling column.
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * True only for exactly four characters that are all digits. For example, "0123" passes, while
 * "123" and "12 4" fail.
 */
private fun isValidPin(pin: String): Boolean = pin.length == 4 && pin.all { it.isDigit() }

/**
 * Returns false when newPin equals the non-empty text currently typed in either of the other two
 * fields, and true otherwise. The type argument selects which field is skipped. Only the three
 * field values and type decide the result; saved PINs reach it only while still typed. For
 * example, with "1234" typed in the normal field, saving decoy "1234" returns false. After the
 * normal save clears that field, the same decoy "1234" returns true.
 */
private fun arePinsDifferent(
    uiState: PinUiState,
    normalPin: MutableState<String>,
    decoyPin: MutableState<String>,
    panicPin: MutableState<String>,
    newPin: String,
    type: String,
): Boolean {
    val existingPins = mutableListOf<Pair<String, String>>()
    if (type != "normal" && (uiState.normalEnabled || normalPin.value.isNotEmpty())) {
        existingPins.add("PIN normal" to normalPin.value.ifEmpty { "existing" })
    }
    if (type != "decoy" && (uiState.decoyEnabled || decoyPin.value.isNotEmpty())) {
        existingPins.add("PIN decoy" to decoyPin.value.ifEmpty { "existing" })
    }
    if (type != "panic" && (uiState.panicEnabled || panicPin.value.isNotEmpty())) {
        existingPins.add("PIN panico" to panicPin.value.ifEmpty { "existing" })
    }
    // Check against the other PIN fields, skipping the type being saved
    if (type != "normal" && normalPin.value.isNotEmpty() && newPin == normalPin.value) return false
    if (type != "decoy" && decoyPin.value.isNotEmpty() && newPin == decoyPin.value) return false
    if (type != "panic" && panicPin.value.isNotEmpty() && newPin == panicPin.value) return false
    // Reached only when no other non-empty field holds the same text, which lets the caller go on
    // to the view model save.
    return true
}

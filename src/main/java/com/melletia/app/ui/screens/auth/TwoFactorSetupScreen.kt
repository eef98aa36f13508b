/*
 * Renders a two-step TOTP enrolment screen that follows the view model's setup state. Idle or
 * Error shows a start button. Loading and Success show a spinner. WaitingCode shows the QR image,
 * the secret and a code field. The screen keeps only the typed code in local state, while setup
 * progress comes from viewModel.state and per-attempt messages from viewModel.transientError. The
 * confirm button appears only in the WaitingCode branch, so confirmCode can be reached only after
 * startSetup has led to that state. QrCodeImage turns the received data URL into a bitmap and
 * decodes it again only when the string changes.
 */
package com.melletia.app.ui.screens.auth

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.ui.components.MelletiaPrimaryButton
import com.melletia.app.ui.components.MelletiaTextField
import com.melletia.app.ui.viewmodel.TwoFactorSetupState
import com.melletia.app.ui.viewmodel.TwoFactorSetupViewModel
import kotlin.text.substringAfter
import kotlin.text.take

/**
 * Tela de configuração de 2FA (TOTP).
 *
 * Sequência:
 * 1) O botão "Activar 2FA" inicia o setup → mostra o QR code (imagem base64).
 * 2) O código de 6 dígitos confirma a activação → os backup codes são entregues a [onActivated].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TwoFactorSetupScreen(
    onBack: () -> Unit,
    onActivated: (List<String>) -> Unit,
    viewModel: TwoFactorSetupViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection pauses the flow while the screen is below STARTED, and each new
    // state value recomposes the whole screen.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // Kept apart from the Error state so that a rejected code can show a message while the screen
    // stays in WaitingCode, keeping the QR code and the field visible.
    val transientError by viewModel.transientError.collectAsStateWithLifecycle()

    // The typed code survives recomposition through remember but is never reset by this screen, so
    // it persists across state changes while the composable stays in composition.
    var code by remember { mutableStateOf("") }

    val colorScheme = MaterialTheme.colorScheme

    // Keyed on uiState, the effect restarts only when the state value changes, so a plain
    // recomposition with the same Success does not call onActivated a second time.
    LaunchedEffect(uiState) {
        // Copied into a local because uiState is a delegated property, which Kotlin cannot
        // smart-cast in the check below.
        val s = uiState
        if (s is TwoFactorSetupState.Success) {
            onActivated(s.backupCodes)
        }
    }

    // The top bar has an empty title and uses the background colour, so only the back arrow stands
    // out.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Voltar",
                            tint = colorScheme.onBackground,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colorScheme.background,
                    navigationIconContentColor = colorScheme.onBackground,
                    titleContentColor = colorScheme.onBackground,
                ),
            )
        },
        containerColor = colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .testTag("twofa_setup_screen")
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // The heading and explanatory text render above every state branch, so they stay
            // visible during loading and errors.
            Text(
                text = "Protege a tua conta",
                style = MaterialTheme.typography.headlineSmall,
                color = colorScheme.onBackground,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Com a autenticação em dois passos vais precisar de um " +
                    "código temporário da tua app Authenticator (Google, Authy, " +
                    "1Password, etc.) sempre que iniciares sessão.",
                style = MaterialTheme.typography.bodyMedium,
                color = colorScheme.onSurfaceVariant,
            )

            Spacer(Modifier.height(24.dp))

            // Binding the state to s allows each branch to read its own fields, such as message,
            // qrCodeDataUrl and secret, through the smart cast.
            when (val s = uiState) {
                is TwoFactorSetupState.Idle,
                is TwoFactorSetupState.Error -> {
                    // In the Error state the same button restarts setup from the beginning, so a
                    // failed start can be retried.
                    MelletiaPrimaryButton(
                        text = "Activar 2FA",
                        onClick = { viewModel.startSetup() },
                        modifier = Modifier.testTag("twofa_setup_start_button"),
                    )
                    // Idle and Error share one branch, and only Error adds its message beneath the
                    // button.
                    if (s is TwoFactorSetupState.Error) {
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = s.message,
                            color = colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.testTag("twofa_setup_error_text"),
                        )
                    }
                }

                is TwoFactorSetupState.Loading -> {
                    // While setup is requested, the spinner takes the place of all step content.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = colorScheme.primary)
                    }
                }

                is TwoFactorSetupState.WaitingCode -> {
                    Text(
                        text = "1. Lê o QR code com a tua app Authenticator",
                        style = MaterialTheme.typography.titleMedium,
                        color = colorScheme.onBackground,
                    )
                    Spacer(Modifier.height(12.dp))
                    // A failed decode is handled inside QrCodeImage, so the secret card and code
                    // field below still render.
                    QrCodeImage(dataUrl = s.qrCodeDataUrl)
                    Spacer(Modifier.height(12.dp))
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = colorScheme.surfaceVariant,
                        ),
                    ) {
                        // The secret is printed in a fixed-width font inside a tinted card as an
                        // alternative to scanning the QR code.
                        Text(
                            text = s.secret,
                            style = MaterialTheme.typography.bodyLarge,
                            fontFamily = FontFamily.Monospace,
                            modifier = Modifier.padding(16.dp).testTag("twofa_setup_secret_text"),
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    Text(
                        text = "2. Introduz o código de 6 dígitos gerado",
                        style = MaterialTheme.typography.titleMedium,
                        color = colorScheme.onBackground,
                    )
                    Spacer(Modifier.height(12.dp))
                    // Input is reduced to digits and capped at six characters, so typing or
                    // pasting "12 34-567" keeps "123456". Any edit clears a visible transient
                    // error so that an outdated rejection does not stay on screen.
                    MelletiaTextField(
                        value = code,
                        onValueChange = {
                            code = it.filter { ch -> ch.isDigit() }.take(6)
                            if (transientError != null) viewModel.clearTransientError()
                        },
                        label = "Código TOTP",
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("twofa_setup_code_field"),
                        leadingIcon = Icons.Filled.Security,
                        keyboardType = KeyboardType.Number,
                    )
                    if (transientError != null) {
                        Spacer(Modifier.height(8.dp))
                        // The !! is needed because transientError is also a delegated property and
                        // is not smart-cast by the null check above.
                        Text(
                            text = transientError!!,
                            color = colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.testTag("twofa_setup_transient_error_text"),
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    // The button is enabled only at exactly six digits, and confirmCode receives
                    // the already filtered string.
                    MelletiaPrimaryButton(
                        text = "Confirmar e activar",
                        onClick = { viewModel.confirmCode(code) },
                        enabled = code.length == 6,
                        modifier = Modifier.testTag("twofa_setup_confirm_button"),
                    )
                }

                is TwoFactorSetupState.Success -> {
                    // Success shows a spinner instead of content while the LaunchedEffect above
                    // passes the backup codes to onActivated.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = colorScheme.primary)
                    }
                }
            }

            // Extra space at the end keeps the last control clear of the bottom edge when the
            // column scrolls.
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Renderiza o QR code recebido como data URL (base64), decodificando-o
 * directamente em [Bitmap] com as APIs nativas do Android.
 */
@Composable
private fun QrCodeImage(dataUrl: String) {
    // Keyed on dataUrl, the Base64 and image decode runs only when the URL string changes, not on
    // every recomposition.
    val bitmap = remember(dataUrl) {
        // runCatching turns an exception from decoding, such as IllegalArgumentException for
        // malformed Base64, into null, which leads to the fallback text instead of a crash.
        runCatching {
            // Passing the whole string as the fallback makes a full data URL and a bare payload
            // both work: "data:image/png;base64,XYZ" becomes "XYZ", and "XYZ" stays "XYZ".
            val base64 = dataUrl.substringAfter("base64,", dataUrl)
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            // decodeByteArray returns null instead of throwing when the bytes are not a readable
            // image, so this case also reaches the else branch.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.getOrNull()
    }

    if (bitmap != null) {
        // The image is drawn in a fixed 220 dp box regardless of the bitmap's pixel size.
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = "QR code 2FA",
            modifier = Modifier.size(220.dp),
        )
    } else {
        // The fallback message replaces only the image, and the secret card shown next to it
        // remains usable.
        Text(
            text = "Não foi possível renderizar o QR code.",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

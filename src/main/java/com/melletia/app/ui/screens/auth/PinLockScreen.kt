/*
 * Shows a four-digit PIN lock screen in Compose and routes the user to normal, decoy or panic
 * mode. Keypad taps build a PIN string in local state, and the row of dots mirrors its length.
 * When the string reaches four digits, a LaunchedEffect asks PinViewModel to verify it and picks
 * one of the three callbacks from the string it returns. BiometricAuthHelper prompts on entry when
 * it is available, and the keypad's fingerprint key can prompt again. Lockout state from the view
 * model disables the keys and shows the minutes left, and a polling effect re-reads it every
 * second until it clears.
 */
package com.melletia.app.ui.screens.auth

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.auth.BiometricAuthHelper
import com.melletia.app.auth.BiometricResult
import com.melletia.app.panic.PinViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The three callbacks are the only exits. A successful biometric check calls onUnlocked directly,
 * so the decoy and panic routes are reachable only through a typed PIN.
 */
@Composable
fun PinLockScreen(
    onUnlocked: () -> Unit,
    onDecoyMode: () -> Unit,
    onPanicWiped: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PinViewModel = hiltViewModel(),
) {
    // Holds zero to four digit characters. The digit keys append only while the length is below
    // four, so the verify effect sees each full entry at length four.
    var pin by remember { mutableStateOf("") }
    // Message shown under the dots. Any digit or backspace tap resets it to null, so it disappears
    // as soon as the user edits the PIN.
    var error by remember { mutableStateOf<String?>(null) }
    // Read on first composition, refreshed when a four-digit PIN is submitted, and re-read
    // periodically while a lockout holds.
    var isLockedOut by remember { mutableStateOf(viewModel.isLockedOut()) }

    // Keyed on isLockedOut, so the loop starts whenever a lockout is detected. When the view model
    // reports false, the loop ends and the keys re-enable. The key change restarts the effect, but
    // it does nothing while the value is false.
    LaunchedEffect(isLockedOut) {
        while (isLockedOut) {
            delay(1_000)
            isLockedOut = viewModel.isLockedOut()
        }
    }

    val context: Context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A safe cast, so a context that is not a FragmentActivity yields null and turns biometrics
    // off.
    val activity = context as? FragmentActivity
    // Computed once per activity instance. It needs an activity, device support, and the user's
    // biometric setting in the view model.
    val biometricAvailable = remember(activity) {
        activity != null && BiometricAuthHelper.isAvailable(context) && viewModel.isBiometricEnabled()
    }

    // Auto-prompt biometrics on screen entry
    LaunchedEffect(biometricAvailable) {
        // Runs once when the screen is entered with biometrics available. A Failed result only
        // sets the error text, and an Error result leaves the user on PIN entry.
        if (biometricAvailable && activity != null) {
            when (val result = BiometricAuthHelper.authenticate(
                activity = activity,
                title = "Desbloquear Melletia",
                subtitle = "Usa a tua impressão digital",
                negativeButton = "Usar PIN",
            )) {
                is BiometricResult.Success -> onUnlocked()
                is BiometricResult.Failed -> error = "Biometria não reconhecida"
                is BiometricResult.Error -> { /* fall back to PIN */ }
            }
        }
    }

    // Re-runs on every PIN change but acts only at exactly four digits. Resetting pin to ""
    // restarts the effect with an empty string, which is a no-op.
    LaunchedEffect(pin) {
        if (pin.length == 4) {
            // Lockout is checked before verifying, so no attempt reaches verifyPinLocally while
            // locked. The typed digits are discarded.
            if (viewModel.isLockedOut()) {
                isLockedOut = true
                pin = ""
                return@LaunchedEffect
            }
            // A null result means the PIN matched nothing. Otherwise the returned mode string
            // chooses the callback, for example "decoy" calls onDecoyMode.
            val result = viewModel.verifyPinLocally(pin)
            if (result != null) {
                when (result) {
                    "normal" -> onUnlocked()
                    "decoy" -> onDecoyMode()
                    "panic" -> onPanicWiped()
                }
            } else {
                // The lockout is re-read after a wrong PIN so that a lockout the view model now
                // reports takes effect immediately. The PIN resets to empty for the next attempt.
                error = "PIN incorrecto"
                isLockedOut = viewModel.isLockedOut()
                pin = ""
            }
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .testTag("pin_lock_screen")
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "Introduz o PIN",
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            if (biometricAvailable) "ou usa a impressão digital" else "Para aceder ao Melletia",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(32.dp))

        // PIN dots
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Dot index below the PIN length is drawn filled. For example, pin "37" fills dots 0
            // and 1 and leaves dots 2 and 3 outlined.
            repeat(4) { index ->
                val filled = index < pin.length
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .testTag("pin_dot_$index")
                        .clip(CircleShape)
                        .then(
                            if (filled) Modifier.background(MaterialTheme.colorScheme.primary)
                            else Modifier
                                .background(MaterialTheme.colorScheme.surface)
                                .border(2.dp, MaterialTheme.colorScheme.outline, CircleShape)
                        )
                )
            }
        }

        Spacer(Modifier.height(16.dp))
        // The lockout message takes precedence over any error text, and both use the same test
        // tag.
        if (isLockedOut) {
            // Read from the view model each time this branch is composed.
            val mins = viewModel.lockoutRemainingMinutes()
            Text(
                "Demasiadas tentativas. Espera $mins min.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.testTag("pin_error"),
            )
        } else if (error != null) {
            Text(
                error ?: "",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.testTag("pin_error"),
            )
        }

        Spacer(Modifier.height(32.dp))
        // In the fourth row, the left cell is "bio" when biometrics are available and ""
        // otherwise. The empty string renders as a spacer, so the grid keeps three columns.
        val keys = listOf(
            listOf("1", "2", "3"),
            listOf("4", "5", "6"),
            listOf("7", "8", "9"),
            listOf(if (biometricAvailable) "bio" else "", "0", "⌫"),
        )

        // Same prompt as the entry effect, but launched in the composition's coroutine scope
        // because click handlers cannot suspend. It is a no-op without an activity or biometric
        // availability.
        fun triggerBiometric() {
            if (biometricAvailable && activity != null) {
                scope.launch {
                    when (val result = BiometricAuthHelper.authenticate(
                        activity = activity,
                        title = "Desbloquear Melletia",
                        subtitle = "Usa a tua impressão digital",
                        negativeButton = "Usar PIN",
                    )) {
                        is BiometricResult.Success -> onUnlocked()
                        is BiometricResult.Failed -> error = "Biometria não reconhecida"
                        is BiometricResult.Error -> { /* stay on PIN */ }
                    }
                }
            }
        }

        keys.forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(vertical = 8.dp),
            ) {
                row.forEach { key ->
                    when {
                        // Sized like the key buttons so that "0" and backspace stay in the second
                        // and third columns.
                        key.isEmpty() -> {
                            // bio disabled — render placeholder to keep grid alignment
                            Spacer(Modifier.size(72.dp))
                        }
                        key == "bio" -> {
                            // Fingerprint button — triggers system biometric prompt
                            Box(
                                modifier = Modifier
                                    .size(72.dp)
                                    .clip(CircleShape)
                                    .background(MaterialTheme.colorScheme.primaryContainer)
                                    .clickable(enabled = !isLockedOut) { triggerBiometric() }
                                    .testTag("pin_key_fingerprint"),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Fingerprint,
                                    contentDescription = "Impressão digital",
                                    modifier = Modifier.size(32.dp),
                                    tint = MaterialTheme.colorScheme.onPrimaryContainer,
                                )
                            }
                        }
                        key == "⌫" -> {
                            Box(
                                modifier = Modifier
                                    .size(72.dp)
                                    .clip(CircleShape)
                                    .clickable(enabled = pin.isNotEmpty() && !isLockedOut) {
                                        // Removes one digit and clears the error. For example,
                                        // "372" becomes "37", which reruns the verify effect but
                                        // takes no action below four digits.
                                        pin = pin.dropLast(1); error = null
                                    }
                                    .testTag("pin_key_back"),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(Icons.AutoMirrored.Filled.Backspace, contentDescription = "Apagar",
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                        else -> {
                            Box(
                                modifier = Modifier
                                    .size(72.dp)
                                    .clip(CircleShape)
                                    .background(MaterialTheme.colorScheme.surfaceVariant)
                                    .clickable(enabled = pin.length < 4 && !isLockedOut) {
                                        // String append, for example "37" plus "2" gives "372".
                                        // Clearing the error here hides a previous "PIN
                                        // incorrecto" once typing resumes.
                                        pin += key; error = null
                                    }
                                    .testTag("pin_key_$key"),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(key, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 24.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows a full-screen incoming call prompt from the CallViewModel state, and plays the device
 * ringtone and vibration while that state is an incoming call. The composable collects the state
 * and treats anything other than CallState.Incoming as no call, falling back to placeholder text.
 * A DisposableEffect keyed on whether a call exists runs startRingtoneAndVibration when one
 * appears and calls the cleanup lambda it returns when the call goes away. Each button calls the
 * view model first and then the navigation callback.
 */
package com.melletia.app.call.ui

import android.content.Context
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.call.CallState
import com.melletia.app.call.CallViewModel

/**
 * Full-screen incoming call UI with ringtone and vibration.
 */
@Composable
fun IncomingCallScreen(
    callId: String,
    onAccepted: () -> Unit,
    onDeclined: () -> Unit,
    viewModel: CallViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    // The safe cast gives null for every other state, so the screen still renders, with "?" and "A
    // chamar..." in place of caller details.
    val incoming = state as? CallState.Incoming

    // ── Ringtone + vibration management ──────────────────────────
    val context = LocalContext.current
    // The key is a Boolean, so the effect restarts only when a call appears or disappears; a new
    // Incoming value with a different caller keeps the current ringtone running.
    DisposableEffect(incoming != null) {
        // With no call, cleanup is null and onDispose does nothing.
        val cleanup = if (incoming != null) {
            startRingtoneAndVibration(context)
        } else null
        // onDispose runs both when the key flips and when the screen leaves composition, so sound
        // stops whether the call ends or the user navigates away.
        onDispose {
            cleanup?.invoke()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .testTag("incoming_call_screen")
            .background(Color(0xFF111827)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top spacer
            Spacer(Modifier.height(96.dp))

            // Centre: avatar + name + call type
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Avatar
                Box(
                    modifier = Modifier
                        .size(128.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF374151))
                        .testTag("incoming_call_avatar"),
                    contentAlignment = Alignment.Center
                ) {
                    // A null call or name shows "?", while an empty name gives an empty string and
                    // shows nothing; a name starting with lowercase "z" shows "Z".
                    val initial = incoming?.callerName?.take(1)?.uppercase() ?: "?"
                    Text(
                        text = initial,
                        color = Color.White,
                        fontSize = 64.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(Modifier.height(24.dp))

                // Caller name
                Text(
                    text = incoming?.callerName ?: "A chamar...",
                    modifier = Modifier.testTag("incoming_call_name"),
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.SemiBold
                )

                Spacer(Modifier.height(8.dp))

                // Call type label
                val typeLabel = if (incoming?.isVideo == true) {
                    "Videochamada recebida"
                } else {
                    "Chamada de voz recebida"
                }
                // The label falls back to voice when incoming is null, because only isVideo ==
                // true selects the video text.
                Text(
                    text = typeLabel,
                    modifier = Modifier.testTag("incoming_call_type_label"),
                    color = Color(0xFF9CA3AF),
                    fontSize = 16.sp
                )
            }

            // ── Accept/Decline buttons ───────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 48.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Bottom
            ) {
                // Decline
                FloatingActionButton(
                    onClick = {
                        viewModel.decline()
                        onDeclined()
                    },
                    modifier = Modifier
                        .size(72.dp)
                        .testTag("incoming_call_decline_button"),
                    containerColor = Color(0xFFDC2626)
                ) {
                    // Decline tells the view model before onDeclined navigates, so the state
                    // change is issued while this screen is still shown.
                    Icon(
                        Icons.Default.CallEnd,
                        contentDescription = "Recusar",
                        tint = Color.White,
                        modifier = Modifier.size(36.dp)
                    )
                }

                // Accept
                FloatingActionButton(
                    onClick = {
                        viewModel.acceptIncoming()
                        onAccepted()
                    },
                    modifier = Modifier
                        .size(72.dp)
                        .testTag("incoming_call_accept_button"),
                    containerColor = Color(0xFF16A34A)
                ) {
                    // Accept follows the same order: acceptIncoming first, then onAccepted.
                    Icon(
                        Icons.Default.Call,
                        contentDescription = "Aceitar",
                        tint = Color.White,
                        modifier = Modifier.size(36.dp)
                    )
                }
            }
        }
    }
}

/**
 * Starts ringtone playback and vibration for an incoming call.
 * Respects silent / vibrate ringer mode via AudioManager.
 * Returns a cleanup lambda to stop ringtone + vibration.
 */
private fun startRingtoneAndVibration(context: Context): () -> Unit {
    // ── Ringtone ──────────────────────────────────────────────────
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    // Without an AudioManager the mode counts as normal, so both ringtone and vibration are
    // attempted.
    val ringerMode = audioManager?.ringerMode ?: AudioManager.RINGER_MODE_NORMAL

    // The returned lambda captures this var, so it can stop only a ringtone that was actually
    // assigned.
    var ringtone: Ringtone? = null
    // Normal mode gets ringtone and vibration, vibrate mode gets vibration only, and silent mode
    // gets neither.
    if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
        // Any exception inside, including one from play(), is swallowed and skips the assignment,
        // so ringtone stays null.
        runCatching {
            val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ringtone = RingtoneManager.getRingtone(context, ringtoneUri)?.apply {
                // The looping setter exists only from API 28; on older versions the ringtone plays
                // through once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    isLooping = true
                }
                play()
            }
        }
    }

    // ── Vibration ─────────────────────────────────────────────────
    val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // From API 31 the vibrator comes from VibratorManager; a missing service yields a null
        // vibrator and no vibration.
        val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
        vm?.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }

    // Vibration also needs hardware that reports hasVibrator, so devices without a motor skip it.
    if (vibrator != null && vibrator.hasVibrator() && ringerMode != AudioManager.RINGER_MODE_SILENT) {
        // Waveform timings alternate off and on, starting with off. Repeat index 0 loops the whole
        // array until cancel, and its 0 ms gap merges the last 1000 ms buzz with the next cycle's
        // first. The motor therefore runs 2000 ms on and 500 ms off after the first buzz.
        val pattern = longArrayOf(0, 1000, 500, 1000) // vibrate 1s, pause 0.5s, repeat
        // A failure here is swallowed, so it cannot stop the ringtone or break composition.
        runCatching {
            @Suppress("DEPRECATION")
            vibrator.vibrate(
                VibrationEffect.createWaveform(pattern, 0)
            )
        }
    }

    // Each stop has its own runCatching, so a failing ringtone stop still cancels vibration.
    // cancel is called whenever a vibrator was found, even if vibration was skipped.
    return {
        runCatching { ringtone?.stop() }
        runCatching { vibrator?.cancel() }
    }
}

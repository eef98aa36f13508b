/*
 * Renders the screen for an active voice or video call from the flows exposed by CallViewModel,
 * and sends each user action back as a view-model call. ActiveCallScreen layers its content in one
 * Box: remote video and a small local preview (only for video calls), then a duration and status
 * header, a bottom row of controls, and a reconnecting pill. Both video renderers reach the WebRTC
 * manager through CallRendererBridge. They register themselves as video sinks when created and
 * unregister before they are released. Screen sharing first goes through the system
 * capture-consent activity, and the view model is told to start only from that activity's result.
 */
package com.melletia.app.call.ui

import android.app.Activity
import android.content.Context
import android.media.projection.MediaProjectionManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.FlipCameraAndroid
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Hearing
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.NetworkCell
import androidx.compose.material.icons.filled.NetworkWifi
import androidx.compose.material.icons.filled.ScreenShare
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.Speaker
import androidx.compose.material.icons.filled.StopScreenShare
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material.icons.filled.VolumeDown
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.call.AudioDevice
import com.melletia.app.call.CallState
import com.melletia.app.call.CallViewModel
import com.melletia.app.call.QualityLevel
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

@Composable
fun ActiveCallScreen(
    @Suppress("UNUSED_PARAMETER") callId: String,
    onEnded: () -> Unit,
    viewModel: CallViewModel = hiltViewModel(),
) {
    // Each collectAsState subscription recomposes the screen whenever its flow emits, so every
    // control below always reflects the latest view-model values.
    val state by viewModel.state.collectAsState()
    val quality by viewModel.quality.collectAsState()
    val audioDevice by viewModel.currentAudioDevice.collectAsState()
    val availableDevices by viewModel.availableAudioDevices.collectAsState()

    val context = LocalContext.current

    // Launches the system screen-capture consent dialog; sharing starts only when the user accepts.
    val screenShareLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            // The condition above has already checked result.data for null, so the !! cannot throw
            // here; the consent Intent itself is what the view model receives to start capture.
            viewModel.startScreenShare(result.data!!)
        }
        // Cancelled or failed: no capture is started.
    }

    // Keyed on Unit, so one collector starts when the screen enters composition and is cancelled
    // when it leaves. Each emission of videoFallbackEvent shows one short toast saying the camera
    // failed and the call continues with audio only.
    LaunchedEffect(Unit) {
        viewModel.videoFallbackEvent.collect {
            Toast.makeText(
                context,
                "Não foi possível iniciar a câmara. A continuar em áudio.",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    // This runs in the composition body rather than in an effect, so onEnded fires again on any
    // recomposition that still sees Ended. The hang-up button also calls it directly.
    if (state is CallState.Ended) onEnded()

    // This is null for every state other than InCall. The ?. and ?: fallbacks below then show
    // 00:00, draw every toggle as inactive and hide the video controls.
    val inCall = state as? CallState.InCall

    Box(
        modifier = Modifier
            .fillMaxSize()
            .testTag("active_call_screen")
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // The renderers are composed before the header and the controls in this Box, so those are
        // drawn on top of the video.
        if (inCall?.isVideo == true) {
            RemoteVideoRenderer()
            // The preview's own padding and fixed size, together with the Box's TopStart
            // alignment, place it in the top-left corner, in the same area as the duration header.
            LocalVideoRenderer()
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Shows 00:00 when not in a call; otherwise durationSec goes through
                // formatDuration, so 75 seconds reads as 01:15.
                Text(
                    text = formatDuration(inCall?.durationSec ?: 0),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.testTag("active_call_duration"),
                )
                Spacer(Modifier.width(8.dp))
                QualityBadge(quality)
            }
            // The else branch covers Ended and any other state, and leaves an empty line of text.
            Text(
                text = when (state) {
                    is CallState.Connecting -> "A ligar..."
                    is CallState.Dialing -> "A marcar..."
                    is CallState.InCall -> "Em chamada"
                    else -> ""
                },
                color = Color(0xFF9CA3AF),
                fontSize = 14.sp,
            )
            Spacer(Modifier.fillMaxWidth().height(0.dp))
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(bottom = 48.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // remember(viewModel) keeps the same lambda instance across recompositions, so
            // ControlButton does not see a new onClick each time the state changes. While muteOn
            // is true, the button shows MicOff on the lighter background.
            ControlButton(
                active = inCall?.muteOn ?: false,
                onClick = remember(viewModel) { { viewModel.toggleMute() } },
                activeIcon = { Icon(Icons.Filled.MicOff, "Silenciar", tint = Color.White) },
                inactiveIcon = { Icon(Icons.Filled.Mic, "Silenciar", tint = Color.White) },
                testTagId = "active_call_mute_button",
            )

            // Inside this branch inCall is known to be non-null, so its fields are read without
            // safe calls. The camera controls exist only for video calls.
            if (inCall?.isVideo == true) {
                ControlButton(
                    active = inCall.cameraOn,
                    onClick = remember(viewModel) { { viewModel.toggleCamera() } },
                    activeIcon = { Icon(Icons.Filled.Videocam, "Câmara ativa", tint = Color.White) },
                    inactiveIcon = { Icon(Icons.Filled.VideocamOff, "Câmara desligada", tint = Color.White) },
                    testTagId = "active_call_camera_button",
                )
                // Both icons are the same; only the content description and the background shade
                // tell the front camera (active) from the rear camera.
                ControlButton(
                    active = inCall.usingFrontCamera,
                    onClick = remember(viewModel) { { viewModel.switchCamera() } },
                    activeIcon = { Icon(Icons.Filled.FlipCameraAndroid, "Câmara frontal", tint = Color.White) },
                    inactiveIcon = { Icon(Icons.Filled.FlipCameraAndroid, "Câmara traseira", tint = Color.White) },
                    testTagId = "active_call_switch_camera_button",
                )
            }

            // The lambda is keyed on inCall, so it is rebuilt whenever the call state changes.
            // Without that key, it would keep an old sharingScreen value and could start sharing
            // when it should stop.
            val onScreenShare = remember(inCall, viewModel, context, screenShareLauncher) {
                {
                    if (inCall?.sharingScreen == true) {
                        viewModel.stopScreenShare()
                    } else {
                        // Tapping while not sharing only opens the consent dialog. Capture starts,
                        // if at all, in the launcher callback above.
                        val mpm = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                        screenShareLauncher.launch(mpm.createScreenCaptureIntent())
                    }
                }
            }
            ControlButton(
                active = inCall?.sharingScreen ?: false,
                onClick = onScreenShare,
                activeIcon = { Icon(Icons.Filled.StopScreenShare, "Parar partilha", tint = Color.White) },
                inactiveIcon = { Icon(Icons.Filled.ScreenShare, "Partilhar ecrã", tint = Color.White) },
                testTagId = "active_call_screen_share_button",
            )

            ControlButton(
                active = inCall?.speakerOn ?: false,
                onClick = remember(viewModel) { { viewModel.toggleSpeaker() } },
                activeIcon = { Icon(Icons.Filled.VolumeUp, "Altifalante", tint = Color.White) },
                inactiveIcon = { Icon(Icons.Filled.VolumeDown, "Altifalante", tint = Color.White) },
                testTagId = "active_call_speaker_button",
            )

            // onOpen asks the view model to refresh the device list each time the picker is
            // tapped. The menu then shows whatever availableDevices holds at the next
            // recomposition.
            AudioDevicePicker(
                current = audioDevice,
                available = availableDevices,
                onSelect = remember(viewModel) { { device -> viewModel.selectAudioDevice(device) } },
                onOpen = remember(viewModel) { { viewModel.refreshAudioDevices() } },
            )

            // Ends the call in the view model and then calls onEnded right away, without waiting
            // for the state to become Ended.
            FloatingActionButton(
                onClick = remember(viewModel, onEnded) {
                    {
                        viewModel.endCall()
                        onEnded()
                    }
                },
                modifier = Modifier
                    .size(64.dp)
                    .testTag("active_call_hangup_button"),
                containerColor = Color(0xFFDC2626),
            ) {
                Icon(Icons.Filled.CallEnd, "Terminar chamada", tint = Color.White)
            }
        }

        // Reconnecting indicator
        if (inCall?.reconnecting == true) {
            // The background is applied before the inner padding, so the rounded translucent area
            // also covers the 16 by 8 dp padding around the spinner and the text.
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 72.dp)
                    .testTag("active_call_reconnecting_pill")
                    .background(
                        Color.Black.copy(alpha = 0.6f),
                        RoundedCornerShape(20.dp),
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(16.dp)
                        .testTag("active_call_reconnecting_progress"),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
                Text(
                    text = "A reconectar...",
                    color = Color.White,
                    fontSize = 14.sp,
                )
            }
        }
    }
}

@Composable
private fun AudioDevicePicker(
    current: AudioDevice,
    available: List<AudioDevice>,
    onSelect: (AudioDevice) -> Unit,
    onOpen: () -> Unit,
) {
    // The open or closed state of the menu lives only in this composable, not in the view model;
    // it resets to closed if the picker leaves composition.
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        FloatingActionButton(
            onClick = remember(onOpen) {
                {
                    onOpen()
                    // The refresh request is sent before the menu opens, so the list can update
                    // while the menu is already showing.
                    expanded = true
                }
            },
            modifier = Modifier
                .size(56.dp)
                .testTag("active_call_audio_picker_button"),
            containerColor = Color(0xFF1F2937),
        ) {
            // The button icon follows the current route, not the device last picked from the menu,
            // so it changes only once the view model reports the new device.
            Icon(
                imageVector = current.iconForDevice(),
                contentDescription = "Dispositivo de áudio",
                tint = Color.White,
            )
        }

        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.testTag("active_call_audio_picker_menu"),
        ) {
            // Builds one item per device, in the order of the list. An empty list gives a menu
            // with no items.
            available.forEach { device ->
                DropdownMenuItem(
                    text = { Text(device.labelForDevice()) },
                    leadingIcon = { Icon(device.iconForDevice(), contentDescription = null) },
                    onClick = remember(onSelect, device) {
                        {
                            // The choice is passed up before the menu closes. The picker does not
                            // check whether the device is still available.
                            onSelect(device)
                            expanded = false
                        }
                    },
                    modifier = Modifier.testTag("active_call_audio_picker_item_${device.name}"),
                )
            }
        }
    }
}

/**
 * This when is used as an expression and must be exhaustive, so a new AudioDevice constant will
 * not compile until it is mapped here and in labelForDevice.
 */
private fun AudioDevice.iconForDevice(): ImageVector =
    when (this) {
        AudioDevice.EARPIECE -> Icons.Filled.Hearing
        AudioDevice.SPEAKER -> Icons.Filled.Speaker
        AudioDevice.WIRED_HEADSET -> Icons.Filled.Headset
        AudioDevice.BLUETOOTH -> Icons.Filled.Bluetooth
    }

/**
 * Unlike iconForDevice, this is internal rather than private, so other code in the module can
 * reuse the same labels.
 */
internal fun AudioDevice.labelForDevice(): String =
    when (this) {
        AudioDevice.EARPIECE -> "Auricular"
        AudioDevice.SPEAKER -> "Altifalante"
        AudioDevice.WIRED_HEADSET -> "Auriculares"
        AudioDevice.BLUETOOTH -> "Bluetooth"
    }

@Composable
private fun ControlButton(
    active: Boolean,
    onClick: () -> Unit,
    activeIcon: @Composable () -> Unit,
    inactiveIcon: @Composable () -> Unit,
    testTagId: String? = null,
) {
    // The test tag is applied only when an id is given, so buttons without one carry no tag. The
    // 56 dp size matches the audio picker button.
    val modifier = Modifier
        .size(56.dp)
        .let { if (testTagId != null) it.testTag(testTagId) else it }
    FloatingActionButton(
        onClick = onClick,
        modifier = modifier,
        containerColor = if (active) Color(0xFF374151) else Color(0xFF1F2937),
    ) {
        if (active) activeIcon() else inactiveIcon()
    }
}

@Composable
private fun RemoteVideoRenderer() {
    // AndroidView runs the factory once, when the view is created, and onRelease when it leaves
    // composition.
    AndroidView(
        factory = { ctx ->
            SurfaceViewRenderer(ctx).apply {
                // If webRTCManager is null at creation time, the renderer is never initialized or
                // registered as a sink and stays blank. The factory does not run again later to
                // retry.
                CallRendererBridge.webRTCManager?.let { manager ->
                    init(manager.eglBaseContext, null)
                    setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
                    setEnableHardwareScaler(true)
                    // Registers this view to receive remote frames. onRelease unregisters it
                    // before releasing the renderer, so frames are not delivered to a released
                    // view.
                    manager.setRemoteVideoSink(this)
                }
            }
        },
        modifier = Modifier.fillMaxSize(),
        onRelease = { renderer ->
            CallRendererBridge.webRTCManager?.setRemoteVideoSink(null)
            renderer.release()
        },
    )
}

@Composable
private fun LocalVideoRenderer() {
    Box(
        modifier = Modifier
            .padding(24.dp)
            .size(width = 120.dp, height = 160.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Without a modifier, this AndroidView takes its size from the 120 by 160 dp Box around
        // it.
        AndroidView(
            factory = { ctx ->
                SurfaceViewRenderer(ctx).apply {
                    CallRendererBridge.webRTCManager?.let { manager ->
                        init(manager.eglBaseContext, null)
                        setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
                        // The local preview is flipped horizontally, so it reads like a mirror;
                        // the remote view is not flipped.
                        setMirror(true)
                        setEnableHardwareScaler(true)
                        // Same setup and teardown as the remote renderer, but registered as the
                        // local sink.
                        manager.setLocalVideoSink(this)
                    }
                }
            },
            onRelease = { renderer ->
                CallRendererBridge.webRTCManager?.setLocalVideoSink(null)
                renderer.release()
            },
        )
    }
}

@Composable
private fun QualityBadge(level: QualityLevel) {
    // Each quality level maps to one icon, colour and spoken description. The level's name also
    // becomes part of the test tag, for example active_call_quality_badge_POOR.
    val (icon, tint, description) = when (level) {
        QualityLevel.GOOD -> Triple(Icons.Filled.NetworkWifi, Color(0xFF16A34A), "Qualidade boa")
        QualityLevel.FAIR -> Triple(Icons.Filled.SignalCellularAlt, Color(0xFFF59E0B), "Qualidade média")
        QualityLevel.POOR -> Triple(Icons.Filled.NetworkCell, Color(0xFFDC2626), "Qualidade fraca")
    }
    Icon(
        imageVector = icon,
        contentDescription = description,
        tint = tint,
        modifier = Modifier
            .size(18.dp)
            .testTag("active_call_quality_badge_${level.name}"),
    )
}

/**
 * Splits a number of seconds into minutes and seconds, with no hours field. For example, 125 gives
 * 02:05 and 3725 gives 62:05. %02d pads to two digits but never shortens longer values.
 */
private fun formatDuration(sec: Int): String {
    val m = sec / 60
    val s = sec % 60
    return String.format("%02d:%02d", m, s)
}

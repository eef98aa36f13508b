package com.melletia.app.call

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Audio routing service for CONNECTED voice/video calls.
 *
 * Lifecycle:
 *  - [start] sets `mode = MODE_IN_COMMUNICATION` and snapshots available outputs.
 *  - [stop] restores `mode = MODE_NORMAL` and tears down any active routing.
 *
 * API 31+:
 *  - Uses the modern `setCommunicationDevice(AudioDeviceInfo)` /
 *    `clearCommunicationDevice()` API.
 *
 * Fallback (API < 31):
 *  - Uses `setSpeakerphoneOn(boolean)` for Speaker/Earpiece, and
 *    `startBluetoothSco()` / `setBluetoothScoOn(true)` for Bluetooth.
 *  - Wired headset routing relies on the OS default given `MODE_IN_COMMUNICATION`.
 */
@Singleton
class AudioDeviceRouter @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    private val audioManager: AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Starts at EARPIECE and stop() resets it there. It changes only through selectDevice, and
     * only when routing succeeds.
     */
    private val _currentDevice = MutableStateFlow(AudioDevice.EARPIECE)
    val currentDevice: StateFlow<AudioDevice> = _currentDevice.asStateFlow()

    /**
     * Seeded with the two built-in outputs so subscribers get a usable list before start() runs a
     * real scan.
     */
    private val _availableDevices = MutableStateFlow<List<AudioDevice>>(
        listOf(AudioDevice.EARPIECE, AudioDevice.SPEAKER)
    )
    val availableDevices: StateFlow<List<AudioDevice>> = _availableDevices.asStateFlow()

    /**
     * Snapshot the available outputs and switch the audio mode to
     * `MODE_IN_COMMUNICATION`. Safe to call repeatedly; idempotent.
     */
    fun start() {
        // Set before any routing happens; stop() reverts it to MODE_NORMAL.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        refreshAvailableDevices()
    }

    /**
     * Tear down any active routing (resets the comm device on API 31+, or
     * stops Bluetooth SCO on legacy APIs), then revert the audio mode to
     * `MODE_NORMAL`.
     */
    fun stop() {
        // Teardown failures are caught here so the mode and device resets below still run.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                audioManager.clearCommunicationDevice()
            } else {
                if (audioManager.isBluetoothScoOn) {
                    audioManager.stopBluetoothSco()
                    @Suppress("DEPRECATION")
                    audioManager.setBluetoothScoOn(false)
                }
                @Suppress("DEPRECATION")
                audioManager.isSpeakerphoneOn = false
            }
        } catch (t: Throwable) {
            // Never propagate audio routing failures to the caller.
            Log.w(TAG, "stop: ${t.message}")
        }
        // Sits outside the try, so the mode is restored even when teardown throws.
        audioManager.mode = AudioManager.MODE_NORMAL
        _currentDevice.value = AudioDevice.EARPIECE
    }

    /**
     * Re-snapshot available playback devices. The flow is updated for any
     * subscribers.
     * @return The current snapshot of available destinations.
     */
    fun refreshAvailableDevices(): List<AudioDevice> {
        // A set collapses duplicates: a wired headset plus a USB headset still give a single
        // WIRED_HEADSET.
        val discovered = mutableSetOf<AudioDevice>()
        // Earpiece + Speaker are always available
        discovered += AudioDevice.EARPIECE
        discovered += AudioDevice.SPEAKER

        // Detect Bluetooth / wired routes via AudioDeviceInfo enumeration.
        val outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (info in outputs) {
            when (info.type) {
                AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_WIRED_HEADSET,
                AudioDeviceInfo.TYPE_USB_HEADSET -> discovered += AudioDevice.WIRED_HEADSET
                // Only SCO and BLE headset count as Bluetooth. Other Bluetooth output types fall
                // into else and are ignored.
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                AudioDeviceInfo.TYPE_BLE_HEADSET -> discovered += AudioDevice.BLUETOOTH
                else -> { /* ignore */ }
            }
        }

        // Fixed order regardless of enumeration order, e.g. discovered {BLUETOOTH, EARPIECE,
        // SPEAKER} becomes [EARPIECE, SPEAKER, BLUETOOTH].
        val ordered = listOf(
            AudioDevice.EARPIECE,
            AudioDevice.SPEAKER,
            AudioDevice.WIRED_HEADSET,
            AudioDevice.BLUETOOTH,
        ).filter { it in discovered }

        _availableDevices.value = ordered
        return ordered
    }

    /**
     * Apply the requested device routing. Returns `true` on success; if the
     * requested device is not currently available, falls back to a
     * refresh + retry once before giving up.
     */
    fun selectDevice(device: AudioDevice): Boolean {
        // The cached snapshot is checked first. A rescan runs only on a miss, so a device attached
        // since the last scan can still be selected.
        val available = _availableDevices.value
        if (device !in available) {
            refreshAvailableDevices()
            // Still missing after one rescan: return false without touching routing.
            if (device !in _availableDevices.value) return false
        }
        val ok = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            applyModern(device)
        } else {
            applyLegacy(device)
        }
        // A failed switch leaves the previous currentDevice value in place.
        if (ok) _currentDevice.value = device
        return ok
    }

    // ── API 31+ routing ────────────────────────────────────────────────────
    private fun applyModern(device: AudioDevice): Boolean {
        // A logical device maps to every matching hardware type. The first available communication
        // device of any listed type is used.
        val targetTypes = when (device) {
            AudioDevice.EARPIECE -> intArrayOf(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
            AudioDevice.SPEAKER -> intArrayOf(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
            AudioDevice.WIRED_HEADSET -> intArrayOf(
                AudioDeviceInfo.TYPE_WIRED_HEADSET,
                AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_USB_HEADSET,
            )
            AudioDevice.BLUETOOTH -> intArrayOf(
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                AudioDeviceInfo.TYPE_BLE_HEADSET,
            )
        }
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val devices = audioManager.availableCommunicationDevices
                // Exits with false when no available communication device matches any target type.
                val target = devices.firstOrNull { info ->
                    targetTypes.any { it == info.type }
                } ?: return false
                audioManager.setCommunicationDevice(target)
            } else {
                false
            }
        } catch (t: Throwable) {
            Log.w(TAG, "applyModern($device): ${t.message}")
            false
        }
    }

    // ── Legacy routing (< 31) ──────────────────────────────────────────────
    @Suppress("DEPRECATION")
    private fun applyLegacy(device: AudioDevice): Boolean {
        try {
            // Non-Bluetooth targets first stop an active SCO link. The speakerphone flag then
            // picks speaker (true) or the default route (false).
            when (device) {
                AudioDevice.EARPIECE -> {
                    if (audioManager.isBluetoothScoOn) {
                        audioManager.stopBluetoothSco()
                        audioManager.setBluetoothScoOn(false)
                    }
                    audioManager.isSpeakerphoneOn = false
                }
                AudioDevice.SPEAKER -> {
                    if (audioManager.isBluetoothScoOn) {
                        audioManager.stopBluetoothSco()
                        audioManager.setBluetoothScoOn(false)
                    }
                    audioManager.isSpeakerphoneOn = true
                }
                // Same steps as EARPIECE; with the speaker off, the OS default route is relied on
                // to reach the wired headset.
                AudioDevice.WIRED_HEADSET -> {
                    if (audioManager.isBluetoothScoOn) {
                        audioManager.stopBluetoothSco()
                        audioManager.setBluetoothScoOn(false)
                    }
                    audioManager.isSpeakerphoneOn = false
                }
                AudioDevice.BLUETOOTH -> {
                    audioManager.isSpeakerphoneOn = false
                    audioManager.startBluetoothSco()
                    audioManager.setBluetoothScoOn(true)
                }
            }
            // True only means no call threw; the SCO connection is started but not awaited.
            return true
        } catch (t: Throwable) {
            Log.w(TAG, "applyLegacy($device): ${t.message}")
            return false
        }
    }

    companion object {
        private const val TAG = "AudioDeviceRouter"
    }
}

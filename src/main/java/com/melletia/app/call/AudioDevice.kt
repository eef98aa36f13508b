package com.melletia.app.call

/**
 * Supported audio output destinations during a call.
 */
enum class AudioDevice {
    /** Built-in earpiece — default for audio calls. */
    EARPIECE,

    /** Built-in loud speaker. */
    SPEAKER,

    /** Wired headphones or wired headset with mic (3.5mm jack or USB-C audio). */
    WIRED_HEADSET,

    /** Bluetooth device (SCO or BLE headset). */
    BLUETOOTH,
}

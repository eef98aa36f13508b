/*
 * Stand-in for the LiveKit Android SDK (io.livekit:livekit-android): the SDK needs its own native
 * WebRTC build, which loads on no host JVM, and artifacts not served here, so this plain replacement
 * lets the app run without it. It carries no media and reaches no LiveKit server; only the members
 * the app uses exist.
 */
package io.livekit.android.events

import kotlinx.coroutines.flow.SharedFlow

interface EventListenable<out T> {
    val events: SharedFlow<T>
}

/*
 * Stand-in for the LiveKit Android SDK (io.livekit:livekit-android): the SDK needs its own native
 * WebRTC build, which loads on no host JVM, and artifacts not served here, so this plain replacement
 * lets the app run without it. It carries no media and reaches no LiveKit server; only the members
 * the app uses exist.
 */
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    fun create(appContext: Context, options: RoomOptions = RoomOptions()): Room = Room(options)
}

package com.melletia.app.conference

import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.melletia.app.R
import com.melletia.app.call.CallService
import dagger.hilt.android.AndroidEntryPoint

/**
 * Foreground service while the user is in a conference room: keeps the LiveKit session and its
 * microphone alive when the app leaves the screen.
 */
@AndroidEntryPoint
class ConferenceService : Hilt_ConferenceService() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        CallService.startForegroundNotification(this, NOTIF_ID, R.string.conference_service_text, android.R.drawable.presence_video_online)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    companion object {
        private const val NOTIF_ID = 1003

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, ConferenceService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, ConferenceService::class.java))
        }
    }
}

/*
 * Runs as a foreground service for the length of a one-to-one call. Its base class injects
 * webRTCManager first. onCreate then initializes the manager with this service, publishes it to
 * CallRendererBridge and enters the foreground. The companion's start and stop launch and end the
 * service. startForegroundNotification is shared with ConferenceService, which passes its own id,
 * text and icon.
 */
package com.melletia.app.call

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.melletia.app.R
import com.melletia.app.call.ui.CallRendererBridge
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Foreground service while a 1:1 call is up: keeps the process and its microphone alive when the
 * app leaves the screen. On creation it prepares the shared [WebRTCManager] (native stack, and the
 * bridge the call screen's renderers read).
 */
@AndroidEntryPoint
class CallService : Hilt_CallService() {

    /**
     * Set by Hilt_CallService.onCreate before that call returns, so it is ready when onCreate
     * below uses it.
     */
    @Inject
    lateinit var webRTCManager: WebRTCManager

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // initialize comes before publishing, so the bridge is handed a manager this service has
        // already set up.
        webRTCManager.initialize(this)
        CallRendererBridge.webRTCManager = webRTCManager
        // startForegroundService requires the service to enter the foreground soon after it
        // starts. That is why this happens in onCreate rather than waiting for a start command.
        startForegroundNotification(this, NOTIF_ID, R.string.call_service_text, android.R.drawable.stat_sys_phone_call)
    }

    /**
     * If the system kills the process, the service is not recreated; a new call has to start it
     * again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    companion object {
        /**
         * Shared by the call and conference notifications, so both appear under one channel.
         */
        const val CHANNEL_ONGOING = "ongoing_media"
        /**
         * Differs from ConferenceService's 1003, so each service keeps its own notification. The
         * id is also the request code of the tap intent.
         */
        private const val NOTIF_ID = 1002

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, CallService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, CallService::class.java))
        }

        /** The ongoing notification of the call and conference services, tapping it opens the app. */
        internal fun startForegroundNotification(service: Service, id: Int, textRes: Int, icon: Int) {
            // If the manager is null, the channel step is skipped and the builder still uses the
            // channel id.
            val nm = service.getSystemService(NotificationManager::class.java)
            // Creating a channel that already exists leaves it unchanged, so repeating this on
            // every service start has no further effect.
            nm?.createNotificationChannel(
                NotificationChannel(CHANNEL_ONGOING, service.getString(R.string.ongoing_channel), NotificationManager.IMPORTANCE_LOW),
            )
            // Null when the package has no launch intent; the notification then has no tap action.
            val open = service.packageManager.getLaunchIntentForPackage(service.packageName)?.let {
                // Immutable, because nothing fills in the intent later.
                PendingIntent.getActivity(service, id, it, PendingIntent.FLAG_IMMUTABLE)
            }
            val notification = NotificationCompat.Builder(service, CHANNEL_ONGOING)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(textRes))
                .setSmallIcon(icon)
                .setOngoing(true)
                .setContentIntent(open)
                .build()
            // On recent Android versions the microphone type has to be among the service's
            // declared foreground types, or this call throws.
            ServiceCompat.startForeground(service, id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        }
    }
}

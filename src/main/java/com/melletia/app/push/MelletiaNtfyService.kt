/*
 * Keeps a foreground service running that subscribes to a per-user ntfy topic and turns each
 * received message into a system notification. onCreate puts the service in the foreground first,
 * then creates the four channels and replaces the bare notification with a titled one.
 * onStartCommand reads the user id and JWT from the intent and launches the subscription loop in
 * an IO scope the service owns. The loop collects observeTopic, saves each message id in shared
 * preferences, calls showNotification, and reconnects with a doubling delay. showNotification
 * drops messages whose chat link is muted, picks the channel and priority from the message, and
 * adds a full-screen intent for call links.
 */
package com.melletia.app.push

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.melletia.app.R
import com.melletia.app.group.GroupMuteRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Foreground Service que mantem a subscricao ao ntfy (melletia_persistent).
 * Tambem mostra notificacoes de mensagem (messages), chamada (calls) e conferencia (conference).
 *
 * O deep link vem no campo "click" da mensagem ntfy.
 */
@AndroidEntryPoint
class MelletiaNtfyService : Hilt_MelletiaNtfyService() {

    @Inject
    lateinit var ntfyRepository: NtfyRepository

    @Inject
    lateinit var groupMuteRepository: GroupMuteRepository

    /**
     * Parent job for scope, so a failing child coroutine does not cancel the scope. Cancelling it
     * in onDestroy ends every coroutine launched here.
     */
    private val serviceJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + serviceJob)
    /**
     * Holds the one running subscription loop, so a new start command can cancel the previous loop
     * before launching another.
     */
    private var subscriptionJob: Job? = null

    override fun onBind(intent: Intent?) : IBinder? = null

    override fun onCreate() {
        // Promove a Foreground antes de qualquer outro trabalho, mesmo antes de super.onCreate().
        promoteToForegroundImmediately()

        super.onCreate()
        // Runs after the early promotion. Recreating the persistent channel here updates its name
        // to the localized string and adds a description, while the importance it already has
        // stays.
        ensureChannels()
        // Calls startForeground again with the same id, which replaces the untitled notification
        // with the titled one.
        startForegroundPersistent()
    }

    /**
     * Builds a minimal channel and notification that need only a platform icon, so startForeground
     * can run before super.onCreate and before the injected fields are used. On Q and later it
     * passes the data-sync foreground type; older versions take only the id and the notification.
     */
    @SuppressLint("NotificationPermission")
    private fun promoteToForegroundImmediately() {
        val nm = getSystemService(NotificationManager::class.java)
        // Cria o channel só se ainda não existir. Os outros 3 channels (messages,
        // calls, conference) são criados em ensureChannels().
        if (nm?.getNotificationChannel(CHANNEL_PERSISTENT) == null) {
            nm?.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_PERSISTENT,
                    "Melletia",
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        val notif = NotificationCompat.Builder(this, CHANNEL_PERSISTENT)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIF_ID_PERSISTENT,
                notif,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            startForeground(NOTIF_ID_PERSISTENT, notif)
        }
    }

    /**
     * Each start replaces the running subscription with one for the given user and JWT.
     * START_STICKY lets the system recreate the service, and a restart with a null intent reaches
     * the warning branch: the service stays in the foreground but subscribes to nothing until it
     * is started again with both extras.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val userId = intent?.getStringExtra(EXTRA_USER_ID)
        val jwt = intent?.getStringExtra(EXTRA_JWT)

        if (userId.isNullOrBlank() || jwt.isNullOrBlank()) {
            Log.w(TAG, "onStartCommand sem userId/jwt — a manter foreground mas sem subscricao")
            return START_STICKY
        }

        // Cancela subscricao anterior
        subscriptionJob?.cancel()
        subscriptionJob = scope.launch {
            runSubscriptionLoop(userId, jwt)
        }

        return START_STICKY
    }

    /**
     * Cancelling scope also stops the loop and any pending delay, so no reconnect is scheduled
     * after destroy.
     */
    override fun onDestroy() {
        subscriptionJob?.cancel()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Each pass opens the topic with the last stored message id, collects until the stream ends or
     * fails, then waits and reconnects. Errors inside the flow are logged by catch, and anything
     * thrown outside it is logged by the try, so a failed pass is followed by another attempt
     * instead of ending the loop.
     */
    private suspend fun runSubscriptionLoop(userId: String, jwt: String) {
        val topic = "melletia-user-$userId"
        var backoffMs = INITIAL_BACKOFF_MS
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        while (scope.isActive) {
            var receivedAtLeastOne = false
            try {
                ntfyRepository.observeTopic(topic, jwt, prefs.getString(keyLastId(userId), null))
                    .onEach { msg ->
                        receivedAtLeastOne = true
                        backoffMs = INITIAL_BACKOFF_MS  // reset backoff em sucesso
                        // Saved under the user's key before the notification is shown; apply
                        // writes asynchronously.
                        prefs.edit().putString(keyLastId(userId), msg.id).apply()
                        showNotification(msg)
                    }
                    .catch { e -> Log.w(TAG, "Erro na subscricao ntfy", e) }
                    .collect {}
            } catch (e: Throwable) {
                Log.w(TAG, "Subscricao caiu", e)
            }
            if (!scope.isActive) break
            // Trace: backoff starts at 1000 ms, so a pass that yields nothing waits 2000 ms, then
            // 4000, 8000 and so on up to the 60000 cap. A pass that delivered any message leaves
            // backoff at 1000 and reconnects after one second.
            if (!receivedAtLeastOne) {
                // Only back off on immediate failure (zero messages received)
                backoffMs = (backoffMs * 2).coerceAtMost(MAX_BACKOFF_MS)
            }
            Log.d(TAG, "A reconectar em ${backoffMs}ms topico=$topic")
            delay(backoffMs)
        }
    }

    /**
     * Keys the stored last message id by user, so one account never reads another user's stored
     * id.
     */
    private fun keyLastId(userId: String) = "last_id_$userId"

    /**
     * Returns without creating any channel if the NotificationManager is unavailable. Importance
     * ranges from LOW for the persistent channel to HIGH for calls.
     */
    private fun ensureChannels() {
        val nm = androidx.core.content.ContextCompat.getSystemService(this, NotificationManager::class.java)
            ?: return

        val persistent = NotificationChannel(
            CHANNEL_PERSISTENT,
            getString(R.string.ntfy_channel_persistent),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.ntfy_channel_persistent_desc)
        }

        val channels = listOf(
            persistent,
            NotificationChannel(CHANNEL_MESSAGES, getString(R.string.ntfy_channel_messages), NotificationManager.IMPORTANCE_DEFAULT),
            NotificationChannel(CHANNEL_CALLS, getString(R.string.ntfy_channel_calls), NotificationManager.IMPORTANCE_HIGH),
            NotificationChannel(CHANNEL_CONFERENCE, getString(R.string.ntfy_channel_conference), NotificationManager.IMPORTANCE_DEFAULT)
        )
        nm.createNotificationChannels(channels)
    }

    private fun startForegroundPersistent() {
        val notif = NotificationCompat.Builder(this, CHANNEL_PERSISTENT)
            .setContentTitle(getString(R.string.ntfy_persistent_title))
            .setContentText(getString(R.string.ntfy_persistent_text))
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIF_ID_PERSISTENT,
                notif,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            startForeground(NOTIF_ID_PERSISTENT, notif)
        }
    }

    /**
     * The mute check comes first, so a muted chat link produces no notification at all. The
     * notification id is the hash of the message id, so a repeated id replaces the earlier
     * notification instead of adding another.
     */
    @SuppressLint("MissingPermission")
    private suspend fun showNotification(msg: NtfyMessage) {
        // Suppress notification if the conversation was silenced by the user
        val conversationId = extractConversationId(msg)
        if (conversationId != null && groupMuteRepository.isConversationMuted(conversationId)) {
            Log.d(TAG, "Notificação suprimida — grupo silenciado (conversationId=$conversationId)")
            return
        }

        val channelId = pickChannel(msg.tags)
        val priority = mapPriority(msg.priority)
        val pendingIntent = NtfyDeepLinks.pendingIntentForMessage(this, msg)

        val title = msg.title ?: getString(R.string.ntfy_default_title)

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(msg.message ?: "")
            .setPriority(priority)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        // Call notifications get a full-screen intent for the incoming call screen
        if (channelId == CHANNEL_CALLS) {
            val callId = extractCallId(msg)
            // If no call id can be parsed from the click link, a call-tagged message is shown as
            // an ordinary notification on the calls channel.
            if (callId != null) {
                val fullScreenIntent = NtfyDeepLinks.pendingIntentFor(
                    this, NtfyDeepLinks.incomingCallUri(callId)
                )
                builder
                    .setFullScreenIntent(fullScreenIntent, true)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOngoing(true)
            }
        }

        val nm = androidx.core.content.ContextCompat.getSystemService(this, NotificationManager::class.java)
            ?: return

        val notifId = msg.id.hashCode()
        nm.notify(notifId, builder.build())
    }

    /** Extracts callId from click URI like `melletia://active-call/<id>` */
    private fun extractCallId(msg: NtfyMessage): String? {
        val clickUri = msg.click ?: return null
        val uri = runCatching { Uri.parse(clickUri) }.getOrNull() ?: return null
        if (uri.scheme != "melletia") return null
        return when (uri.host) {
            "active-call", "incoming-call", "call" -> uri.pathSegments?.firstOrNull()?.ifBlank { null }
            else -> null
        }
    }

    /** Extracts conversationId from click URI like `melletia://chat/<id>` (the form DeepLinkHandler routes) */
    private fun extractConversationId(msg: NtfyMessage): String? {
        val clickUri = msg.click ?: return null
        val uri = runCatching { Uri.parse(clickUri) }.getOrNull() ?: return null
        if (uri.scheme != "melletia") return null
        if (uri.host != "chat") return null
        return uri.pathSegments?.firstOrNull()?.ifBlank { null }
    }

    /**
     * Call is checked first, so a message tagged both conference and call goes to the calls
     * channel. Tag case is ignored, so CALL matches too.
     */
    private fun pickChannel(tags: List<String>): String = when {
        tags.any { it.equals("call", ignoreCase = true) } -> CHANNEL_CALLS
        tags.any { it.equals("conference", ignoreCase = true) } -> CHANNEL_CONFERENCE
        else -> CHANNEL_MESSAGES
    }

    /**
     * Maps the ntfy 1 to 5 scale: 4 and 5 become HIGH, 1 becomes MIN, 2 becomes LOW, and 3 or any
     * value outside the range falls to DEFAULT.
     */
    private fun mapPriority(p: Int): Int = when (p) {
        5, 4 -> NotificationCompat.PRIORITY_HIGH
        1 -> NotificationCompat.PRIORITY_MIN
        2 -> NotificationCompat.PRIORITY_LOW
        else -> NotificationCompat.PRIORITY_DEFAULT
    }

    companion object {
        const val CHANNEL_PERSISTENT = "melletia_persistent"
        const val CHANNEL_MESSAGES = "messages"
        const val CHANNEL_CALLS = "calls"
        const val CHANNEL_CONFERENCE = "conference"
        /**
         * Shared by both startForeground calls, so the second replaces the first notification.
         */
        const val NOTIF_ID_PERSISTENT = 1001

        private const val PREFS_NAME = "melletia_ntfy_state"
        const val EXTRA_USER_ID = "extra_user_id"
        const val EXTRA_JWT = "extra_jwt"
        private const val TAG = "MelletiaNtfyService"
        private const val INITIAL_BACKOFF_MS = 1_000L
        private const val MAX_BACKOFF_MS = 60_000L

        /**
         * Builds the start intent. onStartCommand only subscribes when both extras are non-blank.
         */
        fun intent(context: Context, userId: String, jwt: String): Intent =
            Intent(context, MelletiaNtfyService::class.java).apply {
                putExtra(EXTRA_USER_ID, userId)
                putExtra(EXTRA_JWT, jwt)
            }
    }
}

package com.melletia.app.queue

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.melletia.app.data.repository.MelletiaRepository
import com.melletia.app.db.dao.MessageDao
import com.melletia.app.db.dao.PendingMessageDao
import com.melletia.app.db.entity.MessageEntity
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Worker de sincronização de mensagens pendentes.
 *
 * Sistema de Fila de Mensagens com Sincronização:
 * 1. Mensagens pendentes são lidas de [PendingMessageDao].
 * 2. Este Worker é executado quando há conectividade.
 * 3. O Worker percorre a fila, enviando cada mensagem para o backend.
 * 4. Mensagens enviadas com sucesso são removidas da fila e salvas localmente.
 * 5. Mensagens com falha têm o `retryCount` incrementado; após 5 tentativas são marcadas como falha.
 *
 * Use:
 * ```
 * MessageQueueWorker.enqueue(context)
 * ```
 */
class MessageQueueWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * Dependencies come from the application component through this interface, because the worker
     * is built from only a Context and WorkerParameters.
     */
    @InstallIn(SingletonComponent::class)
    @EntryPoint
    interface WorkerEntryPoint {
        fun pendingMessageDao(): PendingMessageDao
        fun melletiaRepository(): MelletiaRepository
        fun messageDao(): MessageDao
    }

    override suspend fun doWork(): Result {
        val entryPoint = EntryPointAccessors.fromApplication(
            applicationContext,
            WorkerEntryPoint::class.java,
        )
        val pendingDao = entryPoint.pendingMessageDao()
        val repository = entryPoint.melletiaRepository()
        val messageDao = entryPoint.messageDao()

        // An empty queue finishes at once and schedules nothing further.
        val pending = pendingDao.getAll()
        if (pending.isEmpty()) {
            return Result.success()
        }

        // Set only for failures still under the limit, so messages that failed permanently never
        // cause a reschedule.
        var hasRetryableFailure = false

        // Messages are sent one at a time in the order getAll returns them, and a failed send does
        // not stop the rest of the loop.
        for (msg in pending) {
            val result = repository.sendMessage(
                conversationId = msg.conversationId,
                content = msg.content,
                // encrypted for the peer like a direct send
                peerUserId = repository.resolvePeerUserId(msg.conversationId).getOrNull(),
            )

            // The cache row is written before the pending row is deleted, so a sent message is
            // never missing from both tables. If the upsert throws, the pending row stays.
            result.fold(
                onSuccess = { sentMessage ->
                    // Move a mensagem da fila pendente para o cache local definitivo
                    messageDao.upsert(
                        MessageEntity(
                            id = sentMessage.id,
                            conversationId = sentMessage.conversationId,
                            senderId = sentMessage.senderId,
                            content = sentMessage.displayContent,
                            createdAt = sentMessage.createdAt,
                            messageType = sentMessage.messageType,
                            readAt = if (sentMessage.isRead) sentMessage.createdAt else null,
                            deliveredAt = if (sentMessage.isDelivered) sentMessage.createdAt else null,
                            isEdited = sentMessage.editedAt != null,
                            editedAt = sentMessage.editedAt,
                            isPinned = sentMessage.isPinned,
                            null,
                            replyToId = sentMessage.replyToId,
                            mediaUrl = sentMessage.mediaUrl,
                            mediaType = sentMessage.mediaMimeType,
                            mediaSize = sentMessage.mediaSize,
                            thumbnailUrl = sentMessage.thumbnailUrl,
                            null,
                        ),
                    )
                    pendingDao.deleteById(msg.id)
                    Log.d(TAG, "Mensagem pendente ${msg.id} enviada com sucesso")
                },
                onFailure = { err ->
                    Log.w(TAG, "Falha ao enviar mensagem pendente ${msg.id}", err)
                    if (msg.retryCount + 1 >= MAX_RETRIES) {
                        // A message with retryCount 4 fails for the fifth time here: the count
                        // reaches 5 and the message is marked failed instead of being retried.
                        pendingDao.incrementRetry(msg.id)
                        pendingDao.markFailed(msg.id)
                        Log.w(TAG, "Mensagem ${msg.id} marcada como falha permanente")
                    } else {
                        pendingDao.incrementRetry(msg.id)
                        hasRetryableFailure = true
                    }
                },
            )
        }

        // Se houve falhas temporárias, agenda uma nova tentativa
        if (hasRetryableFailure) {
            // APPEND_OR_REPLACE chains the new run after this one, which is still unfinished here.
            enqueue(applicationContext, ExistingWorkPolicy.APPEND_OR_REPLACE)
        }

        // Always success: retries come from the new enqueue above, not from WorkManager's own
        // retry.
        return Result.success()
    }

    companion object {
        private const val TAG = "MessageQueueWorker"
        /**
         * Counts every failed send, including the one that triggers the check.
         */
        private const val MAX_RETRIES = 5
        const val UNIQUE_NAME = "melletia-message-queue"

        /**
         * Enfileira o worker para execução assim que houver conectividade.
         * Mantém uma execução anterior ainda pendente, se houver.
         */
        fun enqueue(context: Context, policy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = OneTimeWorkRequest.Builder(MessageQueueWorker::class.java)
                .setConstraints(constraints)
                .build()

            // One shared name keeps this a single queued run. KEEP leaves an existing pending
            // request in place and drops the new one.
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_NAME,
                policy,
                request,
            )
        }
    }
}

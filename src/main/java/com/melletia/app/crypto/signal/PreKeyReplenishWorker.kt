/*
 * Runs a daily background job that asks PreKeyReplenisher to top up pre-keys. enqueuePeriodic
 * schedules it under a fixed unique name; WorkManager then calls doWork, which fetches the
 * replenisher from the Hilt singleton graph through an entry point.
 */
package com.melletia.app.crypto.signal

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit

/**
 * Worker periódico (a cada 24h) que dispara o replenish de pre-keys.
 */
class PreKeyReplenishWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * Any throwable becomes Result.retry, so WorkManager reruns this attempt with backoff instead
     * of waiting a full period.
     */
    override suspend fun doWork(): Result = try {
        val entry = EntryPointAccessors.fromApplication(
            applicationContext,
            WorkerEntryPoint::class.java,
        )
        entry.preKeyReplenisher().maybeReplenish()
        Result.success()
    } catch (t: Throwable) {
        Log.w(TAG, "Falha no replenish periódico", t)
        Result.retry()
    }

    /**
     * Lets this plainly constructed worker get PreKeyReplenisher from the singleton component.
     */
    @InstallIn(SingletonComponent::class)
    @EntryPoint
    interface WorkerEntryPoint {
        fun preKeyReplenisher(): PreKeyReplenisher
    }

    companion object {
        private const val TAG = "PreKeyReplenishWorker"
        /**
         * Changing this name would leave an older schedule running beside the new one.
         */
        const val UNIQUE_NAME = "signal-prekey-replenish"

        /**
         * Enfileira uma checagem periódica. Idempotente — só uma cópia roda.
         */
        fun enqueuePeriodic(context: Context) {
            // Runs are deferred until a network is connected.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = PeriodicWorkRequestBuilder<PreKeyReplenishWorker>(
                repeatInterval = 24,
                repeatIntervalTimeUnit = TimeUnit.HOURS,
            )
                .setConstraints(constraints)
                .build()

            // KEEP leaves existing work untouched, so repeated calls neither duplicate it nor
            // reset its timer, but changed settings won't apply either.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }
    }
}

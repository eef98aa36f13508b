/*
 * Implements TickerProvider as a cold, endless flow that waits intervalMs and then emits Unit.
 */
package com.melletia.app.call

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Flow-based tick every [intervalMs]. */
@Singleton
class DefaultTickerProvider @Inject constructor() : TickerProvider {
    override fun ticker(intervalMs: Long): Flow<Unit> = flow {
        while (true) {
            // Delay runs before emit, so the first tick comes one interval after collection
            // starts; the loop stops only when the collector is cancelled.
            delay(intervalMs)
            emit(Unit)
        }
    }
}

package com.melletia.app.call

import kotlinx.coroutines.flow.Flow

/**
 * Source of periodic ticks; [ticker] emits at the given interval in milliseconds.
 */
fun interface TickerProvider {
    /**
     * This is a fun interface, so a lambda can serve as the implementation.
     */
    fun ticker(intervalMs: Long): Flow<Unit>
}

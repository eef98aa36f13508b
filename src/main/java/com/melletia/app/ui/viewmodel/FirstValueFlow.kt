/*
 * Wraps a flow of maps so each collector receives only each map's first value, or null, through
 * FirstValueCollector.
 */
package com.melletia.app.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FirstValueFlow(private val source: Flow<Map<String, String>>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(FirstValueCollector(collector))
    }
}

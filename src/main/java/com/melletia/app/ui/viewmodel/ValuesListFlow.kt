/*
 * Wraps a flow of maps so collectors receive each map's values as a list, through
 * ValuesListCollector.
 */
package com.melletia.app.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ValuesListFlow(private val source: Flow<Map<String, String>>) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        source.collect(ValuesListCollector(collector))
    }
}

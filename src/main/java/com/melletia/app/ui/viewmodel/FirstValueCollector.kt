/*
 * Passes on the first value of each emitted map, taken in the map's iteration order, or null for
 * an empty map.
 */
package com.melletia.app.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class FirstValueCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Map<String, String>> {
    override suspend fun emit(value: Map<String, String>) {
        downstream.emit(value.values.firstOrNull())
    }
}

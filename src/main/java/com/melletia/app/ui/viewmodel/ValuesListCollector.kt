/*
 * Forwards all values of each emitted map as a list and drops the keys; an empty map emits an
 * empty list.
 */
package com.melletia.app.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class ValuesListCollector(
    private val downstream: FlowCollector<List<String>>
) : FlowCollector<Map<String, String>> {
    override suspend fun emit(value: Map<String, String>) {
        downstream.emit(value.values.toList())
    }
}

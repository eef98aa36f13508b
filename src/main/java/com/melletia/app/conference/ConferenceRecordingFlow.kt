/*
 * Maps each room state from the source flow to whether its conference is recording, emitting false
 * when no conference is loaded.
 */
package com.melletia.app.conference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConferenceRecordingFlow(
    private val source: Flow<ConferenceRoomState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { state ->
            collector.emit(state.conference?.recordingActive == true)
        }
    }
}

/*
 * Wraps the list of recordings under a top-level recordings key.
 */
package com.melletia.app.conference

data class RecordingsResponse(val recordings: List<RecordingResponse>)

package com.melletia.app.conference

import kotlinx.coroutines.flow.update

/**
 * Liga ou desliga a gravação da sala e propaga o resultado para o `_room`.
 */
internal suspend fun toggleRecording(viewModel: ConferenceViewModel, shouldStart: Boolean, conf: Conference) {
    val result = if (shouldStart) {
        viewModel.repository.startRecording(conf.id)
    } else {
        viewModel.repository.stopRecording(conf.id)
    }
    // recordingActive changes only after the repository call succeeds.
    if (result.isSuccess) {
        viewModel._room.update { it.copy(conference = it.conference?.copy(recordingActive = shouldStart)) }
    }
    // On failure, error takes the exception message, which can be null. The recording flag is left
    // as it was.
    result.exceptionOrNull()?.let { e -> viewModel._room.update { it.copy(error = e.message) } }
}

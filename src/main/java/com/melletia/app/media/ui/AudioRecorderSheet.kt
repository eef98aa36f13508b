package com.melletia.app.media.ui

import android.Manifest
import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import java.io.File
import kotlinx.coroutines.delay

/**
 * Grava uma mensagem de voz com o [MediaRecorder] para um ficheiro da cache e entrega o seu Uri
 * do FileProvider em [onSend]. Pede a permissão do microfone antes de gravar.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun AudioRecorderSheet(
    onDismiss: () -> Unit,
    onSend: (Uri) -> Unit,
) {
    val context = LocalContext.current
    val micPermission = rememberPermissionState(Manifest.permission.RECORD_AUDIO)
    var recorder by remember { mutableStateOf<MediaRecorder?>(null) }
    var file by remember { mutableStateOf<File?>(null) }
    var startedAt by remember { mutableLongStateOf(0L) }
    var elapsedMs by remember { mutableLongStateOf(0L) }
    var error by remember { mutableStateOf<String?>(null) }
    val recording = recorder != null

    fun stop() {
        recorder?.let { r -> runCatching { r.stop() }.onFailure { file = null }; r.release() }
        recorder = null
    }

    LaunchedEffect(recording) {
        while (recording) {
            elapsedMs = System.currentTimeMillis() - startedAt
            delay(250)
        }
    }
    // A recording still running when the sheet goes away is stopped and left unsent.
    DisposableEffect(Unit) { onDispose { recorder?.release() } }

    ModalBottomSheet(onDismissRequest = { stop(); onDismiss() }) {
        Column(
            Modifier.fillMaxWidth().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("Mensagem de voz", style = MaterialTheme.typography.titleMedium)
            Text("%d:%02d".format(elapsedMs / 60_000, elapsedMs / 1000 % 60), style = MaterialTheme.typography.headlineMedium)
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            FilledIconButton(
                onClick = {
                    when {
                        recording -> stop()
                        !micPermission.status.isGranted -> micPermission.launchPermissionRequest()
                        else -> runCatching { startRecording(context) }
                            .onSuccess { (r, f) ->
                                recorder = r; file = f; error = null
                                startedAt = System.currentTimeMillis(); elapsedMs = 0
                            }
                            .onFailure { error = it.message ?: "Não foi possível gravar" }
                    }
                },
                modifier = Modifier.testTag("audio_recorder_toggle"),
            ) {
                Icon(if (recording) Icons.Filled.Stop else Icons.Filled.Mic, contentDescription = if (recording) "Parar" else "Gravar")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TextButton(onClick = { stop(); onDismiss() }) { Text("Cancelar") }
                Button(
                    onClick = {
                        stop()
                        file?.let { onSend(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", it)) }
                    },
                    enabled = file != null && (recording || elapsedMs > 0),
                    modifier = Modifier.testTag("audio_recorder_send"),
                ) { Text("Enviar") }
            }
        }
    }
}

/** Starts an AAC recording into a new cache file. */
private fun startRecording(context: Context): Pair<MediaRecorder, File> {
    val out = File(context.cacheDir, "melletia_audio_${System.currentTimeMillis()}.m4a")
    val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
    try {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setOutputFile(out.absolutePath)
        recorder.prepare()
        recorder.start()
    } catch (t: Throwable) {
        recorder.release()
        throw t
    }
    return recorder to out
}

/*
 * Plays one audio message. The repository first writes the media to a cache file, and that file is
 * then loaded into an ExoPlayer owned by this composable. The play button stays disabled until the
 * file exists, and a failed download keeps it disabled for that key. A listener mirrors the
 * player's playing state into the icon and rewinds the clip when it ends. Leaving the composition
 * removes the listener and releases the player.
 */
package com.melletia.app.media.ui

import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.melletia.app.media.MediaRef
import com.melletia.app.media.MediaRepository

/**
 * Mensagem de áudio: play/pausa sobre um [ExoPlayer] que toca o ficheiro decifrado pelo
 * [MediaRepository].
 */
@Composable
fun AudioPlayerComposable(
    mediaRef: MediaRef,
    repository: MediaRepository,
    modifier: Modifier = Modifier,
) {
    // Keyed on the media key, so a different message resets the uri to null and disables the
    // button until its own file is ready.
    var localUri by remember(mediaRef.key) { mutableStateOf<Uri?>(null) }
    // Any failure while downloading becomes null through runCatching, which leaves playback
    // disabled instead of crashing the screen.
    LaunchedEffect(mediaRef.key) { localUri = runCatching { Uri.fromFile(repository.downloadToCache(mediaRef)) }.getOrNull() }

    val context = LocalContext.current
    // Rebuilt only when the context changes; the DisposableEffect keyed on the player then
    // releases the old instance.
    val player = remember(context) { ExoPlayer.Builder(context).build() }
    var playing by remember { mutableStateOf(false) }

    // Waits for a uri, returning at once while it is null, so the player is never prepared without
    // media.
    LaunchedEffect(localUri) {
        val uri = localUri ?: return@LaunchedEffect
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
    }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            // The icon follows the player itself, so pauses not made by the button, such as the
            // rewind at the end, also show.
            override fun onIsPlayingChanged(isPlaying: Boolean) { playing = isPlaying }
            override fun onPlaybackStateChanged(state: Int) {
                // Back to the start once the clip ends, so the next tap replays it.
                if (state == Player.STATE_ENDED) { player.pause(); player.seekTo(0) }
            }
        }
        player.addListener(listener)
        onDispose { player.removeListener(listener); player.release() }
    }

    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // The mirrored playing flag decides whether a tap pauses or plays.
        IconButton(onClick = { if (playing) player.pause() else player.play() }, enabled = localUri != null) {
            Icon(
                if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (playing) "Pausar" else "Reproduzir",
            )
        }
        // Uses a fixed label when the reference carries no file name.
        Text(mediaRef.fileName ?: "Mensagem de voz", style = MaterialTheme.typography.bodySmall)
    }
}

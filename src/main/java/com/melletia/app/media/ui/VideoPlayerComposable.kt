package com.melletia.app.media.ui

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.melletia.app.media.MediaRef
import com.melletia.app.media.MediaRepository

/**
 * Thin Compose wrapper around a Media3 [ExoPlayer] that plays the
 * file [MediaRepository] decrypts, attached to a [PlayerView].
 */
@Composable
fun VideoPlayerComposable(
    mediaRef: MediaRef,
    repository: MediaRepository,
    modifier: Modifier = Modifier,
) {
    // Keyed on the media key so that a new ref starts from null instead of keeping the previous
    // item's file. The stored media is ciphertext, so the player reads the decrypted copy.
    val localUri = remember(mediaRef.key) { mutableStateOf<Uri?>(null) }
    LaunchedEffect(mediaRef.key) {
        localUri.value = runCatching { Uri.fromFile(repository.downloadToCache(mediaRef)) }.getOrNull()
    }

    val context = LocalContext.current
    val exoPlayer = remember(context) { ExoPlayer.Builder(context).build() }

    // Null means the decrypted file isn't there yet, so any previous item is cleared and nothing
    // is loaded or prepared until it is.
    LaunchedEffect(localUri.value) {
        val uri = localUri.value ?: run {
            exoPlayer.clearMediaItems()
            return@LaunchedEffect
        }
        exoPlayer.setMediaItem(MediaItem.fromUri(uri))
        exoPlayer.prepare()
    }

    // Releases the remembered player when this leaves composition, or when a new context causes a
    // different player to be built.
    DisposableEffect(exoPlayer) {
        onDispose { exoPlayer.release() }
    }

    AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                player = exoPlayer
                useController = true
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(220.dp),
    )
}

package com.melletia.app.media.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.melletia.app.media.MediaRef
import com.melletia.app.media.MediaRepository

/**
 * Composable que exibe uma imagem de chat via Coil.
 *
 * Descarrega e decifra a imagem pelo repositório, de novo
 * quando a chave muda.
 */
@Composable
fun ImageMessage(
    mediaRef: MediaRef,
    repository: MediaRepository,
    modifier: Modifier = Modifier,
) {
    // Keyed on mediaRef.key so the bytes reset to null when the key changes, and the previous
    // image is not shown for the new reference.
    var plainBytes by remember(mediaRef.key) { mutableStateOf<ByteArray?>(null) }

    // Restarting on a key change cancels the earlier fetch, so a late result for an old key cannot
    // overwrite plainBytes. The stored media is ciphertext, so it is decrypted before Coil sees it.
    LaunchedEffect(mediaRef.key) {
        plainBytes = runCatching { repository.downloadAndDecrypt(mediaRef) }.getOrNull()
    }

    // The model stays null until the decrypted bytes arrive.
    AsyncImage(
        model = plainBytes,
        contentDescription = mediaRef.fileName ?: "Imagem",
        modifier = modifier
            .fillMaxWidth()
            .heightIn(max = 280.dp)
            .clip(RoundedCornerShape(12.dp)),
        contentScale = ContentScale.Crop,
    )
}

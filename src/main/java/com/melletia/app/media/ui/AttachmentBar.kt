/*
 * Draws a full-width row of five evenly spaced icon buttons for camera, gallery, audio, video and
 * file. It holds no state and only forwards each tap to the matching caller lambda.
 */
package com.melletia.app.media.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PermMedia
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The video callback defaults to a no-op, so a caller that leaves it out still shows a Video
 * button that does nothing when pressed.
 */
@Composable
fun AttachmentBar(
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onAudioClick: () -> Unit,
    onFileClick: () -> Unit,
    onVideoRecordClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first in the chain, so the full width and the padding of 8dp on
    // the sides and 4dp above and below are added after whatever it sets.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        IconButton(onClick = onCameraClick) {
            Icon(Icons.Filled.PhotoCamera, contentDescription = "Camera photo")
        }
        IconButton(onClick = onGalleryClick) {
            Icon(Icons.Filled.PermMedia, contentDescription = "Gallery")
        }
        IconButton(onClick = onAudioClick) {
            Icon(Icons.Filled.Mic, contentDescription = "Audio")
        }
        // The Video button sits between Audio and File, so the order on screen differs from the
        // order of the parameters.
        IconButton(onClick = onVideoRecordClick) {
            Icon(Icons.Filled.Videocam, contentDescription = "Video")
        }
        IconButton(onClick = onFileClick) {
            Icon(Icons.Filled.AttachFile, contentDescription = "File")
        }
    }
}

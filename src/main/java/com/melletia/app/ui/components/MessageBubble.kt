/*
 * Renders one chat message as a bubble: right-aligned in the primary color for the user's own
 * messages, left-aligned in surfaceVariant for others. Inside, the content is picked in a fixed
 * order: a pinned label, then a location map or text, then one of three bodies. The three bodies
 * are media loaded through MediaRepository with view-limit gating, a lock placeholder for
 * encrypted text, or plain text. A footer follows with the edited label, the time and, for own
 * messages only, a receipt icon, and reaction chips sit below the bubble. View-limited media keeps
 * a per-message `revealed` flag in composition and calls `onViewOnceOpen`; the view count itself
 * only changes through the `Message` the caller passes back in.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.melletia.app.ui.components


import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.RemoveRedEye
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.melletia.app.domain.model.Message
import com.melletia.app.domain.model.MessageReaction
import com.melletia.app.media.MediaRef
import com.melletia.app.media.MediaRepository
import com.melletia.app.media.ui.AudioPlayerComposable
import com.melletia.app.media.ui.FileInfoComposable
import com.melletia.app.media.ui.ImageMessage
import com.melletia.app.media.ui.VideoPlayerComposable
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.osmdroid.library.R
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

@Composable
fun MessageBubble(
    message: Message,
    modifier: Modifier = Modifier,
    mediaRepository: MediaRepository? = null,
    isSelected: Boolean = false,
    onClick: ((Message) -> Unit)? = null,
    onLongPress: (Message) -> Unit = {},
    onReactionClick: (String) -> Unit = {},
    onViewOnceOpen: (Message) -> Unit = {},
    onLocationClick: ((String) -> Unit)? = null,
) {
    // Every color is chosen once from `mine`, so own and received bubbles swap the whole palette
    // together and the footer text (`metaFg`) is a 70% alpha version of the matching foreground.
    val cs = MaterialTheme.colorScheme
    val mine = message.isMine
    val bg = if (mine) cs.primary else cs.surfaceVariant
    val fg = if (mine) cs.onPrimary else cs.onBackground
    val metaFg = (if (mine) cs.onPrimary else cs.onSurfaceVariant).copy(alpha = 0.7f)
    // The selection highlight is painted on the full-width outer row, not on the bubble, so a
    // selected message tints the whole line.
    val hilite = if (isSelected) cs.primary.copy(alpha = 0.15f) else Color.Transparent

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(hilite)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
        ) {
            // The arguments are topStart, topEnd, bottomEnd, bottomStart. An own message gets 18,
            // 18, 4, 18, a received one 18, 18, 18, 4, so the sharp corner sits at the bottom on
            // the sender's side.
            val bubbleShape = RoundedCornerShape(18.dp, 18.dp, if (mine) 4.dp else 18.dp, if (mine) 18.dp else 4.dp)
            // A long press always reaches `onLongPress`. A tap does nothing when `onClick` is
            // null. The test tag carries the message id so each bubble can be found on its own.
            Column(
                modifier = Modifier
                    .widthIn(max = 320.dp)
                    .clip(bubbleShape)
                    .background(bg)
                    .combinedClickable(
                        onLongClick = { onLongPress(message) },
                        onClick = { onClick?.invoke(message) },
                    )
                    .padding(horizontal = 14.dp, vertical = 10.dp)
                    .testTag("chat_message_bubble_${message.id}"),
            ) {
                // The pinned marker is drawn above every other body type, including media and
                // encrypted placeholders.
                if (message.isPinned) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.PushPin,
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = fg.copy(alpha = 0.6f),
                        )
                        Spacer(Modifier.size(4.dp))
                        Text(
                            "Fixada",
                            color = fg.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    Spacer(Modifier.size(4.dp))
                }
                // A location message can show both this preview and, further down, media if
                // `mediaUrl` is also set; it is only kept out of the plain-text fallback.
                if (message.messageType == "location") {
                    // Falls back to a pin emoji plus the raw content when the content is not JSON
                    // with usable coordinates.
                    val coords = parseLocationFromContent(message.displayContent)
                    if (coords != null) {
                        // The click hands back the raw `displayContent` string, not the parsed
                        // pair, and does nothing when `onLocationClick` is null.
                        LocationPreview(coords.first, coords.second) { onLocationClick?.invoke(message.displayContent) }
                    } else {
                        Text(
                            "📍 ${message.displayContent}",
                            color = fg,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                // Media is drawn only when both the key and a repository are present; otherwise
                // the message falls through to the encrypted or plain-text branches even if it has
                // a `mediaUrl`.
                val mediaKey = message.mediaUrl
                if (mediaKey != null && mediaRepository != null) {
                    // A missing `mediaSize` becomes 0L; the other nullable fields pass through
                    // unchanged.
                    val ref = MediaRef(
                        mediaKey,
                        message.messageType,
                        message.mediaSize ?: 0L,
                        message.thumbnailUrl,
                        message.conversationId,
                        message.mediaMimeType,
                        message.mediaFileName,
                    )
                    val limit = message.viewLimit
                    // Without a limit, `remaining` is Int.MAX_VALUE, so the consumed check can
                    // never fire. With limit 3 and viewedCount 1 it is 2. It can go below zero if
                    // viewedCount passes the limit, which the `<= 0` test below still counts as
                    // consumed.
                    val remaining = if (limit != null) limit - message.viewedCount else Int.MAX_VALUE
                    // Keyed by `message.id`, so a composable slot reused for a different message
                    // starts hidden again.
                    var revealed by remember(message.id) { mutableStateOf(false) }
                    // Only received messages can be consumed. The sender always sees their own
                    // media, whatever the view count, and a reveal lasts while it is on screen.
                    val alreadyConsumed = limit != null && !mine && remaining <= 0 && !revealed

                    // There are three outcomes for received limited media: consumed placeholder,
                    // teaser, or revealed media. Own media and media without a limit always take
                    // the last branch.
                    if (alreadyConsumed) {
                        ViewOnceConsumed(fg)
                    } else if (limit != null && !mine && !revealed) {
                        // `revealed` is set before the callback on purpose. With limit 1 and
                        // viewedCount 0 the teaser shows "Ver uma vez". Once the caller raises
                        // viewedCount to 1, `remaining` is 0, but `revealed` keeps
                        // `alreadyConsumed` false, so the media stays visible.
                        ViewOnceTeaser(remaining = remaining, textColor = fg) {
                            revealed = true
                            onViewOnceOpen(message)
                        }
                    } else {
                        // Revealed view-limited media is shown with a light 2 dp blur; own and
                        // unlimited media are drawn sharp.
                        val mediaModifier = if (limit != null && !mine && revealed) Modifier.blur(2.dp) else Modifier
                        // Any type other than audio, image or video is tagged and rendered as a
                        // generic file.
                        val mediaTag = when (message.messageType) {
                            "audio" -> "chat_media_audio_${message.id}"
                            "image" -> "chat_media_image_${message.id}"
                            "video" -> "chat_media_video_${message.id}"
                            else -> "chat_media_file_${message.id}"
                        }
                        Box(modifier = mediaModifier.testTag(mediaTag), contentAlignment = Alignment.TopStart) {
                        when (message.messageType) {
                            "audio" -> AudioPlayerComposable(ref, mediaRepository)
                            "image" -> ImageMessage(ref, mediaRepository)
                            "video" -> VideoPlayerComposable(ref, mediaRepository)
                            else -> {
                                // Context and scope are read here in composition because the open
                                // callback runs later, outside it.
                                val context = LocalContext.current
                                val scope = rememberCoroutineScope()
                                // A file opens, from its decrypted copy, in the app the system picks for it.
                                FileInfoComposable(ref, {
                                    // Any failure in the download, the FileProvider lookup or
                                    // starting the activity ends in the same short toast.
                                    scope.launch {
                                        runCatching {
                                            val file = mediaRepository.downloadToCache(ref)
                                            // `getUriForFile` throws unless a provider with the
                                            // authority `<packageName>.fileprovider` covers the
                                            // cache file's path; that exception is caught below.
                                            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                                            // The read-grant flag lets the chosen viewer app open
                                            // the content URI without file permissions of its own.
                                            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                                        }.onFailure {
                                            Toast.makeText(context, "Não foi possível abrir o ficheiro", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                })
                            }
                        }
                        }
                        // Only the sender sees the configured total limit, not the remaining
                        // count. Limit 1 reads "Ver uma vez", limit 3 reads "Ver 3 vezes".
                        if (limit != null && mine) {
                            Spacer(Modifier.size(4.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = Icons.Filled.RemoveRedEye,
                                    contentDescription = null,
                                    modifier = Modifier.size(12.dp),
                                    tint = fg.copy(alpha = 0.7f),
                                )
                                Spacer(Modifier.size(4.dp))
                                Text(
                                    if (limit == 1) "Ver uma vez" else "Ver $limit vezes",
                                    color = fg.copy(alpha = 0.7f),
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                    // A media message's text shows as a caption under it, unless the message is
                    // encrypted, in which case no caption is drawn.
                    if (message.displayContent.isNotBlank() && !message.isEncrypted) {
                        Spacer(Modifier.size(6.dp))
                        Text(
                            message.displayContent,
                            color = fg,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                } else if (message.isEncrypted) {
                    // Reached only for encrypted messages without renderable media; the content
                    // itself is never shown.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.Lock,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = fg.copy(alpha = 0.6f),
                        )
                        Spacer(Modifier.size(6.dp))
                        Text(
                            "Mensagem cifrada",
                            color = fg.copy(alpha = 0.75f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                } else if (message.messageType != "location") {
                    // Blank text shows "(vazia)" so an empty message still has a visible body.
                    Text(
                        text = message.displayContent.ifBlank { "(vazia)" },
                        color = fg,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                Spacer(Modifier.size(4.dp))
                // The footer is aligned to the end of the bubble for both own and received
                // messages.
                Row(
                    modifier = Modifier.align(Alignment.End),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Any non-null `editedAt` adds the label; its value is not shown.
                    if (message.editedAt != null) {
                        Text(
                            "editada",
                            color = metaFg,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        Spacer(Modifier.size(6.dp))
                    }
                    // A blank or null timestamp gives an empty time string, which is the case for
                    // pending messages.
                    Text(
                        text = formatTime(message.createdAt),
                        color = metaFg,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // Delivery receipts are drawn only on the user's own messages.
                    if (mine) {
                        Spacer(Modifier.size(4.dp))
                        // A missing `createdAt` is what marks a message as not yet confirmed,
                        // whatever its read or delivered flags say.
                        val pending = message.createdAt.isNullOrBlank()
                        // Precedence is pending, then read, then delivered, then sent. Read and
                        // delivered share the double-check icon and differ only in tint and test
                        // tag.
                        val icon = when {
                            pending -> Icons.Filled.Schedule
                            message.isRead -> Icons.Filled.DoneAll
                            message.isDelivered -> Icons.Filled.DoneAll
                            else -> Icons.Filled.Done
                        }
                        // The inverse-primary tint marks read, so it stands out against the
                        // primary background of an own bubble.
                        val tint = if (message.isRead && !pending) cs.inversePrimary else metaFg
                        // The tags follow the same precedence as the icon, so tests can tell read
                        // from delivered even though the icons match.
                        val receiptTag = when {
                            pending -> "chat_receipt_pending"
                            message.isRead -> "chat_receipt_read"
                            message.isDelivered -> "chat_receipt_delivered"
                            else -> "chat_receipt_sent"
                        }
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier
                                .size(14.dp)
                                .testTag(receiptTag),
                            tint = tint,
                        )
                    }
                }
            }
            // Reactions sit outside the clipped bubble, below it, and use its column alignment, so
            // they follow the bubble's side.
            if (message.reactions.isNotEmpty()) {
                Spacer(Modifier.size(4.dp))
                ReactionChipRow(
                    reactions = message.reactions,
                    onClick = onReactionClick,
                )
            }
        }
    }
}

/**
 * Draws one chip per reaction in list order, showing the emoji and its count. Chips with `mine`
 * set use the primary container colors. A tap and a long press both call `onClick` with the same
 * emoji.
 */
@Composable
private fun ReactionChipRow(
    reactions: List<MessageReaction>,
    onClick: (String) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        reactions.forEach { r ->
            val bg = if (r.mine) cs.primaryContainer else cs.surfaceVariant
            val fg = if (r.mine) cs.onPrimaryContainer else cs.onSurfaceVariant
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(bg)
                    .combinedClickable(onClick = { onClick(r.emoji) }, onLongClick = { onClick(r.emoji) })
                    .padding(horizontal = 8.dp, vertical = 2.dp),
            ) {
                Text(
                    "${r.emoji} ${r.count}",
                    color = fg,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

// Shows the HH:mm part of an ISO timestamp, or the first five characters when there is none.
private fun formatTime(iso: String?): String {
    // Null or blank input returns an empty string instead of a fallback.
    if (iso.isNullOrBlank()) return ""
    // For an input ending in "T09:05:00Z" this takes "09:05". Without a 'T', `substringAfter`
    // returns the whole string, so its first five characters are used.
    val time = iso.substringAfter('T').take(5)
    // Only an input whose last character is 'T' leaves `time` blank. For "abcT" the fallback
    // returns "abcT".
    return time.ifBlank { iso.take(5) }
}

/**
 * `onClick` is empty so a plain tap on the teaser does not reveal; only a long press calls
 * `onReveal`. The label shows `remaining`: 1 gives "Ver uma vez", 2 gives "Ver 2 vezes".
 */
@Composable
private fun ViewOnceTeaser(remaining: Int, textColor: Color, onReveal: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(160.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Black.copy(alpha = 0.5f))
            .combinedClickable(onClick = {}, onLongClick = onReveal),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                imageVector = Icons.Filled.RemoveRedEye,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(32.dp),
            )
            Spacer(Modifier.size(8.dp))
            Text(
                text = if (remaining == 1) "Ver uma vez" else "Ver $remaining vezes",
                color = Color.White,
                style = MaterialTheme.typography.labelMedium,
            )
            Spacer(Modifier.size(2.dp))
            Text(
                "Manter premido para visualizar",
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * A fixed-height placeholder shown in place of received media whose view limit is used up, with no
 * way to reopen it.
 */
@Composable
private fun ViewOnceConsumed(textColor: Color) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .clip(RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // `matchParentSize` sizes the dark overlay to the box without affecting the box's own
        // measured size.
        Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.35f)).blur(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Filled.VisibilityOff,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.size(6.dp))
            Text(
                "Já visualizado",
                color = Color.White,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Accepts a JSON object with "lat" or "latitude" and "lng" or "longitude". For
 * {"latitude":38.7,"lng":-9.1} it returns 38.7 to -9.1. Content that is not a JSON object, or
 * lacks either coordinate, returns null.
 */
fun parseLocationFromContent(content: String): Pair<Double, Double>? {
    return try {
        val obj = JSONObject(content)
        // `optDouble` yields NaN for a missing or non-numeric key, so each NaN check moves on to
        // the alternate key, and `return null` ends the function when both are missing.
        val lat = obj.optDouble("lat").takeIf { !it.isNaN() } ?: obj.optDouble("latitude").takeIf { !it.isNaN() } ?: return null
        val lng = obj.optDouble("lng").takeIf { !it.isNaN() } ?: obj.optDouble("longitude").takeIf { !it.isNaN() } ?: return null
        lat to lng
    } catch (_: Exception) {
        null
    }
}

/**
 * Shows a fixed 200 by 120 dp map centered on the point with a single marker. The whole preview is
 * one click target.
 */
@Composable
private fun LocationPreview(lat: Double, lng: Double, onClick: () -> Unit) {
    val context = LocalContext.current
    // Keyed on the coordinates so the same GeoPoint instance is reused across recompositions until
    // the location changes.
    val point = remember(lat, lng) { GeoPoint(lat, lng) }
    Box(
        modifier = Modifier
            .size(width = 200.dp, height = 120.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // `factory` builds the view and marker once; `update` only re-centers the map when `point`
        // changes and does not move the existing marker.
        AndroidView(
            factory = { ctx ->
                MapView(ctx).apply {
                    setTileSource(TileSourceFactory.MAPNIK)
                    // Map gestures, zoom buttons, clicks and focus are all turned off so the map
                    // stays static and taps reach the surrounding clickable Box.
                    setMultiTouchControls(false)
                    setBuiltInZoomControls(false)
                    isClickable = false
                    isFocusable = false
                    // Zoom 15 is set together with the center at creation time.
                    controller.setZoom(15.0)
                    controller.setCenter(point)
                    val marker = Marker(this).apply {
                        position = point
                        // A bottom-center anchor puts the tip of the pin on the coordinate, not
                        // the middle of the icon.
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        icon = ContextCompat.getDrawable(ctx, R.drawable.marker_default)
                    }
                    overlays.add(marker)
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                view.controller.setCenter(point)
            },
        )
    }
}

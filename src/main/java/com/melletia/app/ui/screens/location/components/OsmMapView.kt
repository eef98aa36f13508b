/*
 * Shows an osmdroid map inside Compose, with circle markers for the user's own position and for
 * each peer in a LiveLocationState. The MapView is built once in remember and reused across
 * recompositions. Each update clears every overlay, recenters on the user or else on the first
 * peer, rebuilds all markers and invalidates the view. osmdroid settings are loaded in a launched
 * effect, and the view is detached when the composable leaves composition.
 */
package com.melletia.app.ui.screens.location.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

private fun circleMarkerIcon(
    sizePx: Int,
    fillColor: Int,
    strokeColor: Int = Color.WHITE,
): GradientDrawable =
    GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(fillColor)
        // Stroke is 12% of the diameter, at least 2px; a 22px icon gives 2.64, truncated to 2.
        setStroke((sizePx * 0.12f).toInt().coerceAtLeast(2), strokeColor)
        setSize(sizePx, sizePx)
    }

@Composable
fun OsmMapView(
    state: LiveLocationState,
    modifier: Modifier = Modifier,
    initialZoom: Double = 15.0,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // 22dp in pixels, with a floor of 16; at density 2.0 this is 44px.
    val markerSizePx = remember(density) { with(density) { 22.dp.toPx() }.toInt().coerceAtLeast(16) }

    LaunchedEffect(Unit) {
        val prefs = context.applicationContext.getSharedPreferences("osmdroid", Context.MODE_PRIVATE)
        Configuration.getInstance().load(context.applicationContext, prefs)
        Configuration.getInstance().userAgentValue = context.packageName
    }

    val mapView = remember {
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            controller.setZoom(initialZoom)
        }
    }

    // Keyed on Unit, so the view is detached only once, when the composable leaves.
    DisposableEffect(Unit) {
        onDispose {
            mapView.onDetach()
        }
    }

    // The update lambda clears overlays first, so repeated updates never stack duplicate markers.
    AndroidView(
        factory = { mapView },
        modifier = modifier,
        update = { view ->
            view.overlays.clear()
            val center = state.me ?: state.peers.firstOrNull()
            center?.let {
                // With no user and no peers, the camera stays where it was.
                view.controller.setCenter(GeoPoint(it.latitude, it.longitude))
            }
            state.me?.let { me ->
                val marker = Marker(view).apply {
                    position = GeoPoint(me.latitude, me.longitude)
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    // The own marker is 10% larger; 44px becomes 48 (48.4 truncated).
                    icon = circleMarkerIcon((markerSizePx * 1.1f).toInt(), Color.parseColor("#1E88E5"))
                    title = if (state.sharing) "Eu (a partilhar)" else "Eu"
                    subDescription = me.label ?: ""
                }
                view.overlays.add(marker)
            }
            for (peer in state.peers) {
                val marker = Marker(view).apply {
                    position = GeoPoint(peer.latitude, peer.longitude)
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    icon = circleMarkerIcon(markerSizePx, Color.parseColor("#E53935"))
                    // Falls back from label to userId, then to the live flag.
                    title = peer.label ?: peer.userId ?: if (peer.live) "Live" else "Snapshot"
                    subDescription = "lat ${peer.latitude}, lon ${peer.longitude}"
                }
                view.overlays.add(marker)
            }
            view.invalidate()
        },
    )
}

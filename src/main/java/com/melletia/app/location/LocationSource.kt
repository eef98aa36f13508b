/*
 * Reads the device position from Android's LocationManager, either as the freshest cached fix or
 * as a stream of live updates. Both paths check fine or coarse permission first. Without it,
 * lastKnown returns null, while locationUpdates fails the flow with a SecurityException. The
 * stream registers one listener on the main looper when collected and removes it when collection
 * stops or the flow closes.
 */
package com.melletia.app.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Posição do dispositivo a partir do [LocationManager] do Android.
 */
@Singleton
class LocationSource @Inject constructor(
    @param:ApplicationContext private val context: Context,
) {
    /**
     * Looked up from the application context on every access, not kept in a field.
     */
    private val manager: LocationManager
        get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** True when fine or coarse location is granted. */
    fun hasPermission(): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /** The newest fix any enabled provider holds, or null (also without permission). */
    @SuppressLint("MissingPermission")
    fun lastKnown(): Location? {
        if (!hasPermission()) return null
        // Reads only enabled providers. A provider whose lookup throws is skipped, and the fix
        // with the largest time wins: a network fix at 5000 ms beats a GPS fix at 3000 ms.
        return manager.getProviders(true)
            .mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
    }

    /** Fixes from the best enabled provider (GPS first), at most one per [intervalMs]. */
    @SuppressLint("MissingPermission")
    fun locationUpdates(intervalMs: Long): Flow<Location> = callbackFlow {
        if (!hasPermission()) throw SecurityException("Permissão de localização em falta")
        val providers = manager.getProviders(true)
        // GPS is preferred, then network, then whatever enabled provider comes first. With none
        // enabled, the flow fails with IllegalStateException.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { it in providers } ?: providers.firstOrNull()
            ?: throw IllegalStateException("Localização desligada no dispositivo")
        // trySend never suspends, so the main-looper callback returns at once; a fix is dropped if
        // the flow's buffer is full.
        val listener = LocationListener { trySend(it) }
        // A minimum distance of 0 leaves the interval as the only limit on how often fixes arrive.
        manager.requestLocationUpdates(provider, intervalMs, 0f, listener, Looper.getMainLooper())
        awaitClose { manager.removeUpdates(listener) }
    }
}

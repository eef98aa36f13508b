/*
 * Connection statistics snapshot. Every field defaults to zero, so a no-argument instance is
 * valid.
 */
package com.melletia.app.conference

data class StatsHudData(
    val roundTripTimeMs: Double = 0.0,
    val jitterMs: Double = 0.0,
    val packetLossPercent: Double = 0.0,
    val bitrateKbps: Int = 0
)

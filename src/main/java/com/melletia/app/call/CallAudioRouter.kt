/*
 * Keeps the name CallAudioRouter as a deprecated alias of Unit.
 */
package com.melletia.app.call

import kotlin.ReplaceWith

@Deprecated("Usar AudioDeviceRouter directamente.", ReplaceWith("AudioDeviceRouter"))
typealias CallAudioRouter = Unit

package com.melletia.app.call.ui

import com.melletia.app.call.WebRTCManager

/**
 * Ponte que guarda o WebRTCManager partilhado entre componentes da chamada.
 */
object CallRendererBridge {
    /**
     * Volatile so a manager set on one thread is seen by readers on others; null until assigned.
     */
    @Volatile
    var webRTCManager: WebRTCManager? = null
}

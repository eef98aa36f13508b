/*
 * Request body carrying a single enabled flag for the waiting room.
 */
package com.melletia.app.conference

data class WaitingRoomRequest(val enabled: Boolean)

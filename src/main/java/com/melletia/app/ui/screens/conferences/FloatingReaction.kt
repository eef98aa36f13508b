package com.melletia.app.ui.screens.conferences

/**
 * Equality includes id, so repeated emoji stay distinct entries.
 */
private data class FloatingReaction(val id: Int, val emoji: String)

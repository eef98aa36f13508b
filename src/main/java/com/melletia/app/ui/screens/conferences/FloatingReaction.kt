/*
 * Pairs an emoji with an integer id; data-class equality compares both fields.
 */
package com.melletia.app.ui.screens.conferences

internal data class FloatingReaction(val id: Int, val emoji: String)

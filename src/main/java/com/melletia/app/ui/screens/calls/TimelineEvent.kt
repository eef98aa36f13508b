/*
 * One timeline entry with label and offset text; error defaults to false.
 */
package com.melletia.app.ui.screens.calls

internal data class TimelineEvent(val label: String, val offset: String, val error: Boolean = false)

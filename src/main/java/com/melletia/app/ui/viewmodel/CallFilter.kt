/*
 * Lists the call-list filter choices, by direction and by media type.
 */
package com.melletia.app.ui.viewmodel

enum class CallFilter { ALL, MISSED, INCOMING, OUTGOING, AUDIO_ONLY, VIDEO_ONLY }

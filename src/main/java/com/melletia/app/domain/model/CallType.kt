/*
 * Whether a call is audio or video; UNKNOWN is a third value.
 */
package com.melletia.app.domain.model

enum class CallType {
    AUDIO,
    VIDEO,
    UNKNOWN
}

/*
 * Which way a call went; UNKNOWN is a third value beside incoming and outgoing.
 */
package com.melletia.app.domain.model

enum class CallDirection {
    INCOMING,
    OUTGOING,
    UNKNOWN
}

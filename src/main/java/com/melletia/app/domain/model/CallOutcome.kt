/*
 * Lists eight ways a call can end, UNKNOWN among them.
 */
package com.melletia.app.domain.model

enum class CallOutcome {
    COMPLETED,
    MISSED,
    CANCELED,
    DECLINED,
    FAILED,
    BUSY,
    BLOCKED,
    UNKNOWN
}

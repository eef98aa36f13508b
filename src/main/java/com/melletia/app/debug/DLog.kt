package com.melletia.app.debug

import android.util.Log

/**
 * Logs to android.util.Log and to the [LogCollector] the debug logs screen reads (once
 * DebugLogModule has made it).
 */
object DLog {
    fun v(tag: String, message: String, t: Throwable? = null) = log(Log.VERBOSE, tag, message, t)
    fun d(tag: String, message: String, t: Throwable? = null) = log(Log.DEBUG, tag, message, t)
    fun i(tag: String, message: String, t: Throwable? = null) = log(Log.INFO, tag, message, t)
    fun w(tag: String, message: String, t: Throwable? = null) = log(Log.WARN, tag, message, t)
    fun e(tag: String, message: String, t: Throwable? = null) = log(Log.ERROR, tag, message, t)

    private fun log(level: Int, tag: String, message: String, t: Throwable?) {
        Log.println(level, tag, if (t == null) message else "$message\n${Log.getStackTraceString(t)}")
        LogCollector.instance?.log(level, tag, message, t)
    }
}

/*
 * Wraps Android Log at error, debug, warning and info levels, turning null messages into empty
 * strings so callers may pass nullable text.
 */
package com.dalnenex.inkworks.util

import android.util.Log

object BaseLogger {

    fun logError(tag: String, exception: Exception) {
        Log.e(tag, exception.message.orEmpty())
    }

    fun logError(tag: String, error: String?) {
        Log.e(tag, error.orEmpty())
    }

    fun logDebugMessage(tag: String, message: String?) {
        Log.d(tag, message.orEmpty())
    }

    fun logWarningMessage(tag:String, message: String?) {
        Log.w(tag, message.orEmpty())
    }

    fun logInfo(tag:String, message: String?) {
        Log.i(tag, message.orEmpty())
    }
}

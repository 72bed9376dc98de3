@file:JvmName("ExceptionExtensionsKt")

package com.dalnenex.inkworks.extensions

import com.dalnenex.inkworks.util.BaseLogger

/**
 * Catch an exception by running the given block inside try-catch.
 *
 * @param tag The tag to log with.
 * @param body The block to run in try-catch.
 */
fun avoidException(tag: String, body: () -> Unit) {
    // Only Exception is caught; Errors still propagate.
    try {
        body()
    } catch (e: Exception) {
        BaseLogger.logError(tag, e)
    }
}

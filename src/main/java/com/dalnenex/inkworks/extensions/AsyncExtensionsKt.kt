@file:JvmName("AsyncExtensionsKt")

package com.dalnenex.inkworks.extensions

import android.os.AsyncTask

/**
 * Runs an function in back ground.
 *
 * @param body The lambda to run in background.
 */
fun doMethodInBackground(body: () -> Unit) {
    // Each call creates and executes a new AsyncTask; the body runs off the main thread.
    object : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            body()
            return null
        }
    }.execute()
}

/**
 * Run this method in background by crating a new Thread.
 *
 * @param body The lambda to run in background.
 */
fun runInBackground(body: () -> Unit) {
    // A new thread per call; nothing joins it or handles exceptions thrown by body.
    val t = Thread {
        body()
    }
    t.start()
}

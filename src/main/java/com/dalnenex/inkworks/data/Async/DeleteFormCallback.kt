/*
 * Callback interface whose single method receives a nullable Int result once an operation
 * finishes.
 */
package com.dalnenex.inkworks.data.Async

interface DeleteFormCallback {
    fun onOperationFinished(result: Int?)
}

/*
 * Pairs a numeric error code with a message that may be null.
 */
package com.dalnenex.inkworks.api.models

data class ErrorModel(var errorCode: Int = 0, var message: String?)

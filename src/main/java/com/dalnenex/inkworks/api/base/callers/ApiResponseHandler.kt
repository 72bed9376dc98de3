/*
 * Performs one API call for a request and reports only through side effects.
 */
package com.dalnenex.inkworks.api.base.callers

import com.dalnenex.inkworks.api.requests.SecureRequest

interface ApiResponseHandler {
    fun callApiMethod(secureObject: SecureRequest)
}

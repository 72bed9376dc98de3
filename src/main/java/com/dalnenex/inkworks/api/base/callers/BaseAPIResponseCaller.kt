/*
 * Sends a request through SendData and parses the reply into a SecureResponse. It then routes the
 * response to subclass hooks. Every failure is written into the shared model's errorModel for
 * callers to read afterwards.
 */
package com.dalnenex.inkworks.api.base.callers

import android.content.Context
import com.dalnenex.inkworks.R
import com.dalnenex.inkworks.api.base.send.SendData
import com.dalnenex.inkworks.api.models.BaseModel
import com.dalnenex.inkworks.api.models.ErrorModel
import com.dalnenex.inkworks.api.requests.SecureRequest
import com.dalnenex.inkworks.api.response.SecureResponse
import com.dalnenex.inkworks.util.BaseLogger

abstract class BaseAPIResponseCaller<T : BaseModel>(protected var context: Context?, protected var model: T) : ApiResponseHandler {

    override fun callApiMethod(secureObject: SecureRequest) {
        val packetResult = SendData().sendDataCall(secureObject.buildRequest(), secureObject.buildServiceType())

        // A null packet becomes error code -9 with a localized message. That message is null when
        // context is null.
        if (packetResult == null) {
            model.errorModel = ErrorModel(-9, context?.getString(R.string.login_decryption_error))
            return
        }

        try {
            val secureResponse = SecureResponse(packetResult)
            // Error code zero counts as success. Any other code and message are copied into the
            // model before onApiErrorResult runs.
            if (secureResponse.errorCode == "0".toInt()) {
                onApiSuccessResult(secureResponse)
            } else {
                model.errorModel = ErrorModel(secureResponse.errorCode, secureResponse.message)
                onApiErrorResult(secureResponse)
            }
        } catch (ex: Exception) {
            BaseLogger.logWarningMessage(SendData.TAG, ex.message)
            model.errorModel = ErrorModel(-2, ex.message)
        }
    }

    abstract fun onApiErrorResult(response: SecureResponse)

    abstract fun onApiSuccessResult(response: SecureResponse)
}

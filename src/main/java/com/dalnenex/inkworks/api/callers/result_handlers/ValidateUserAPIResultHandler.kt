/*
 * Fills a ValidateUserModel from a credential check response. Success data is parsed from
 * extraData, and error codes are sorted into pass-through server errors or a generic prompt to log
 * in.
 */
package com.dalnenex.inkworks.api.callers.result_handlers

import android.content.Context
import com.dalnenex.inkworks.R
import com.dalnenex.inkworks.api.base.callers.BaseAPIResponseCaller
import com.dalnenex.inkworks.api.models.ErrorModel
import com.dalnenex.inkworks.api.models.response.ValidateUserModel
import com.dalnenex.inkworks.api.parsers.ValidateUserExtraDataParser
import com.dalnenex.inkworks.api.response.SecureResponse

class ValidateUserAPIResultHandler(context: Context?, model: ValidateUserModel): BaseAPIResponseCaller<ValidateUserModel>(context, model) {
    override fun onApiSuccessResult(response: SecureResponse) {
        response.extraData?.let { extraData ->
            ValidateUserExtraDataParser.parseResponse(extraData, model)
        }
    }

    override fun onApiErrorResult(response: SecureResponse) {
        when(response.errorCode){
            // These codes keep the server's own code and message.
            110, 120, 140 -> {
                model.errorModel = ErrorModel(response.errorCode, response.message)
            }
            // These codes are collapsed into code -1 with a localized login message. That message
            // is null if no context is available.
            100, 101, 130 -> {
                model.errorModel = ErrorModel(-1, context?.getString(R.string.api_need_to_login_error))
            }

            else -> {

            }
        }
    }
}

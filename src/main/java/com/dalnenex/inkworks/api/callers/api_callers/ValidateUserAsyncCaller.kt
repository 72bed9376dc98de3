/*
 * Supplies the model, handler and request hooks of APICallAsync for checking a user's credentials
 * asynchronously. The result goes into a ValidateUserModel that ValidateUserAPIResultHandler fills
 * from the response.
 */
package com.dalnenex.inkworks.api.callers.api_callers

import android.content.Context
import com.dalnenex.inkworks.api.base.async.APICallAsync
import com.dalnenex.inkworks.api.base.callbacks.BaseAPIModelResultCallback
import com.dalnenex.inkworks.api.base.callers.ApiResponseHandler
import com.dalnenex.inkworks.api.callers.result_handlers.ValidateUserAPIResultHandler
import com.dalnenex.inkworks.api.models.response.ValidateUserModel
import com.dalnenex.inkworks.api.requests.SecureRequest
import com.dalnenex.inkworks.api.requests.ValidateUserOnDeviceRequest
import java.lang.ref.WeakReference

class ValidateUserAsyncCaller(
    context: WeakReference<Context>,
    callback: BaseAPIModelResultCallback<ValidateUserModel>,
    private var username: String?,
    private var password: String?
) : APICallAsync<ValidateUserModel>(context, callback) {
    override fun initCallApiModel(): ValidateUserModel {
        return ValidateUserModel()
    }

    override fun initApiResponseHandler(apiModel: ValidateUserModel): ApiResponseHandler {
        return ValidateUserAPIResultHandler(context.get(), apiModel)
    }

    /**
     * Null username or password is sent as an empty string rather than rejected. The !! throws if
     * the weakly held Context is gone.
     */
    override fun initApiRequest(): SecureRequest {
        return ValidateUserOnDeviceRequest(
            context.get()!!,
            username ?: "",
            password ?: ""
        )
    }
}

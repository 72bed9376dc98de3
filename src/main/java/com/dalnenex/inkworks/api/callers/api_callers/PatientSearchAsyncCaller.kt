/*
 * Supplies the three pieces an asynchronous patient search needs by overriding the factory hooks
 * of APICallAsync. These are an empty PatientSearchResult, a PatientSearchAPIResultHandler given
 * that model to fill, and a PatientSearchRequest carrying credentials, criteria and page. Without
 * a page argument, pageNumber defaults to 0.
 */
package com.dalnenex.inkworks.api.callers.api_callers

import android.content.Context
import com.dalnenex.inkworks.api.base.async.APICallAsync
import com.dalnenex.inkworks.api.base.callbacks.BaseAPIModelResultCallback
import com.dalnenex.inkworks.api.base.callers.ApiResponseHandler
import com.dalnenex.inkworks.api.callers.result_handlers.PatientSearchAPIResultHandler
import com.dalnenex.inkworks.api.models.request.PatientSearchModel
import com.dalnenex.inkworks.api.models.response.PatientSearchResult
import com.dalnenex.inkworks.api.requests.PatientSearchRequest
import com.dalnenex.inkworks.api.requests.SecureRequest
import java.lang.ref.WeakReference

class PatientSearchAsyncCaller(
    context: WeakReference<Context>,
    callback: BaseAPIModelResultCallback<PatientSearchResult>,
    private var username: String,
    private var password: String,
    private var patientSearch: PatientSearchModel,
    private var pageNumber: Int = 0
) : APICallAsync<PatientSearchResult>(context, callback) {
    override fun initCallApiModel(): PatientSearchResult {
        return PatientSearchResult()
    }

    override fun initApiResponseHandler(apiModel: PatientSearchResult): ApiResponseHandler {
        return PatientSearchAPIResultHandler(context.get(), apiModel)
    }

    override fun initApiRequest(): SecureRequest {
        return PatientSearchRequest(
            context.get()!!,
            username,
            password,
            patientSearch,
            pageNumber
        )
    }
}

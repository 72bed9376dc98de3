/*
 * Runs one API call off the main thread and reports its outcome back on the main thread. execute
 * builds the model, and on an IO thread the handler calls the API with the request and records any
 * error on that same model. deliverResult then reads the model on the main thread and picks the
 * callback.
 */
package com.dalnenex.inkworks.api.base.async

import android.content.Context
import com.dalnenex.inkworks.api.base.callbacks.BaseAPIModelResultCallback
import com.dalnenex.inkworks.api.base.callers.ApiResponseHandler
import com.dalnenex.inkworks.api.models.BaseModel
import com.dalnenex.inkworks.api.models.ErrorModel
import com.dalnenex.inkworks.api.requests.SecureRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

abstract class APICallAsync<T : BaseModel>(
        protected var context: WeakReference<Context>,
        private val callback: BaseAPIModelResultCallback<T>) {

    private companion object {
        @Deprecated("")
        private const val API_RESPONSE_COUNT = 1L
    }

    /**
     * Shared by the IO-thread handler and deliverResult. execute assigns it before the stream
     * starts, so deliverResult never sees it unset.
     */
    private lateinit var apiModel: T

    protected abstract fun initApiResponseHandler(apiModel: T): ApiResponseHandler
    protected abstract fun initCallApiModel(): T
    protected abstract fun initApiRequest(): SecureRequest

    /**
     * The caller can cancel with the returned Disposable. The map result is discarded, because the
     * outcome travels only through the model's errorModel.
     */
    fun execute(): Disposable = initCallApiModel().also {
        apiModel = it
    }.let { model ->
        Observable.just(model)
                .observeOn(Schedulers.io())
                .map { initApiResponseHandler(apiModel).callApiMethod(initApiRequest()) }
                .observeOn(AndroidSchedulers.mainThread())
                .take(API_RESPONSE_COUNT)
                .subscribe { deliverResult() }
    }

    /**
     * A non-null errorModel selects onApiCallError. Otherwise the whole model goes to
     * onApiCallSuccess.
     */
    private fun deliverResult() {
        apiModel.let {
            if (it.errorModel != null) {
                apiModel.errorModel?.let { errorModel ->
                    callback.onApiCallError(errorModel) }
            } else {
                callback.onApiCallSuccess(apiModel)
            }
        }
    }

}

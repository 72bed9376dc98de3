/*
 * Receives the finished model on success, or only its error model on failure.
 */
package com.dalnenex.inkworks.api.base.callbacks

import com.dalnenex.inkworks.api.models.BaseModel
import com.dalnenex.inkworks.api.models.ErrorModel

interface BaseAPIModelResultCallback<T: BaseModel> {
    fun onApiCallSuccess(model: T)
    fun onApiCallError(errorModel: ErrorModel)
}

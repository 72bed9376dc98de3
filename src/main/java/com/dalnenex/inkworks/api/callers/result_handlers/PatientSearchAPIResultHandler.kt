/*
 * Turns a patient search response into fields on the shared PatientSearchResult. On success it
 * parses the returned file data for paging totals and patients. On failure it sets an ErrorModel
 * only for two known codes.
 */
package com.dalnenex.inkworks.api.callers.result_handlers

import android.content.Context
import com.dalnenex.inkworks.R
import com.dalnenex.inkworks.api.base.callers.BaseAPIResponseCaller
import com.dalnenex.inkworks.api.models.ErrorModel
import com.dalnenex.inkworks.api.models.response.PatientSearchResult
import com.dalnenex.inkworks.api.response.SecureResponse
import com.dalnenex.inkworks.util.PatientXMLToPatientResultParser

class PatientSearchAPIResultHandler(context: Context?, model: PatientSearchResult) : BaseAPIResponseCaller<PatientSearchResult>(context, model) {
    override fun onApiSuccessResult(response: SecureResponse) {
        // When fileData is null, the model keeps its initial values.
        response.fileData?.let { fileData ->
            val result = PatientXMLToPatientResultParser.parseFileData(fileData)
            model.totalPages = result.totalPages
            model.pageNumber = result.pageNumber
            model.pageSize = result.pageSize
            model.totalRecords = result.totalRecords
            model.patients = result.patients
        }
    }

    /**
     * Code 101 gets a localized "not found" message, and 103 keeps the server's message. Any other
     * code leaves errorModel null.
     */
    override fun onApiErrorResult(response: SecureResponse) {
        when(response.errorCode){
            101 -> {
                model.errorModel = ErrorModel(response.errorCode, context?.getString(R.string.patients_not_found))
            }
            103 -> {
                model.errorModel = ErrorModel(response.errorCode, response.message)
            }
        }

    }
}

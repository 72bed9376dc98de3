package com.dalnenex.inkworks.api.parsers

import com.dalnenex.inkworks.api.models.response.ValidateUserModel
import com.dalnenex.inkworks.util.XMLParser
import org.w3c.dom.Document

/**
 * Reads extra fields from a validate-user response document and writes them into an existing model
 * instead of building a new one.
 */
object ValidateUserExtraDataParser {

    private const val PATIENT_SEARCH_TAG = "patientsearch"

    /**
     * This method is used to parse the patient search flag from the response document into the
     * given [ValidateUserModel]
     * */
    fun parseResponse(document: Document, model: ValidateUserModel) {
        XMLParser.getNodeValueByIndex(document.getElementsByTagName(PATIENT_SEARCH_TAG), 0,
                PATIENT_SEARCH_TAG)?.let {
            // Kotlin's toBoolean is true only for "true" in any case; any other text gives false.
            // When the tag is absent the model keeps its current value.
            model.isPatientSearchEnabled = it.toBoolean()
        }
    }
}

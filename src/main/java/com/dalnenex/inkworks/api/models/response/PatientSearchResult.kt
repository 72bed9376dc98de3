package com.dalnenex.inkworks.api.models.response

import com.dalnenex.inkworks.api.models.BaseModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 *  The result of an patient search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "patientsresult")
data class PatientSearchResult(
    @JsonProperty("totalpages")
    var totalPages: Int = TOTAL_PAGES_DEFAULT,
    @JsonProperty("pagenum")
    var pageNumber: Int = PAGE_NUMBER_DEFUALT,
    @JsonProperty("pagesize")
    var pageSize: Int = PAGE_SIZE_DEFAULT,
    @JsonProperty("totalrecords")
    var totalRecords: Int = TOTAL_RECORDS_DEFAULT,
    @JsonProperty("patients")
    var patients: List<Patient> = ArrayList()

) : BaseModel() {

    /**
     * The defaults describe an empty single page: one page, numbered 1, of up to 20 rows, with
     * zero records. They apply when a response omits a field, and unknown fields in the response
     * are ignored rather than rejected, so a sparse reply still parses into a usable result.
     */
    companion object {
        /**
         *  Default value for total number of pages in a patient
         *  search result.
         */
        const val TOTAL_PAGES_DEFAULT: Int = 1

        /**
         *  Default value for page number in a patient search result.
         */
        const val PAGE_NUMBER_DEFUALT: Int = 1

        /**
         *  Default value for page size in a patient search result.
         */
        const val PAGE_SIZE_DEFAULT: Int = 20

        /**
         *  Default value for total records in a patient search result.
         */
        const val TOTAL_RECORDS_DEFAULT: Int = 0
    }

}

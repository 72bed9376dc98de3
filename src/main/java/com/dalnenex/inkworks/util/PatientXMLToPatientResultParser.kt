/*
 * Reads a parsed XML DOM of a patient search response into a PatientSearchResult. parseFileData
 * finds the first patientsresult element and passes it to parseSearchResultData. That step walks
 * the element's direct children to fill the paging numbers and sends the patients element to
 * parsePatients. parsePatients builds one Patient for each non-blank child through
 * parsePatientFields. Every level matches children by exact node name and ignores any other name,
 * so unknown elements and text nodes fall through untouched. The result object is created first
 * and filled in place, and it is returned even when nothing matched.
 */
package com.dalnenex.inkworks.util

import com.dalnenex.inkworks.api.models.response.Patient
import com.dalnenex.inkworks.api.models.response.PatientSearchResult
import org.w3c.dom.Document
import org.w3c.dom.Node

object PatientXMLToPatientResultParser {

    /**
     * Element names expected in the response; matching is exact and case-sensitive.
     */
    private const val PATIENTS_RESULT = "patientsresult"
    private const val PAGE_NUM = "pagenum"
    private const val TOTAL_PAGES = "totalpages"
    private const val TOTAL_RECORDS = "totalrecords"
    private const val PAGE_SIZE = "pagesize"
    private const val PATIENTS = "patients"
    private const val KEY = "key"
    private const val FIRST_NAME = "forename"
    private const val LAST_NAME = "surname"
    private const val DOB = "dob"
    private const val ADDRESS_LINE_ONE = "addressline1"
    private const val ADDRESS_LINE_SECOND = "addressline2"
    private const val ADDRESS_LINE_THIRD = "addressline3"
    private const val CITY = "city"
    private const val COUNTY = "county"
    private const val POSTCODE = "postcode"
    private const val COUNTRY = "country"
    private const val NHS_NUMBER = "nhsnumber"
    private const val GENDER = "gender"
    private const val GP = "gp"

    fun parseFileData(document: Document): PatientSearchResult {
        val patientSearchResult = PatientSearchResult()

        // getElementsByTagName searches the whole tree, so patientsresult need not be the root
        // element. Only the first match is used, and any later ones are ignored.
        val finalPatientResultArray = document.getElementsByTagName(PATIENTS_RESULT)
        if (finalPatientResultArray.length > 0) {
            val finalPatientResult = finalPatientResultArray.item(0)

            parseSearchResultData(patientSearchResult, finalPatientResult)
        }
        // When no patientsresult element exists, this returns the object with only the values the
        // PatientSearchResult constructor sets.
        return patientSearchResult
    }

    private fun parseSearchResultData(
        searchResult: PatientSearchResult,
        finalPatientResult: Node
    ) {
        // Only direct children are visited. Whitespace between elements shows up as text nodes
        // named "#text", which match no branch.
        val nodeList = finalPatientResult.childNodes
        val listSize = nodeList.length
        if (listSize > 0) {
            for (index in 0 until listSize) {
                val node = nodeList.item(index)
                val nodeValue = node.textContent
                val nodeName = node.nodeName
                if (nodeName != null) {
                    when (nodeName) {
                        PAGE_NUM -> {
                            // toIntOrNull does not trim, so the number must be the element's
                            // entire text. For example, <pagenum>3</pagenum> gives 3, while "abc"
                            // or " 3" falls back to 1. The fallbacks are 1 for total pages, 0 for
                            // total records and 20 for page size.
                            searchResult.pageNumber = nodeValue.toIntOrNull() ?: 1
                        }
                        TOTAL_PAGES -> {
                            searchResult.totalPages = nodeValue.toIntOrNull() ?: 1
                        }
                        TOTAL_RECORDS -> {
                            searchResult.totalRecords = nodeValue.toIntOrNull() ?: 0
                        }
                        PAGE_SIZE -> {
                            searchResult.pageSize = nodeValue.toIntOrNull() ?: 20
                        }
                        PATIENTS -> {
                            // Each patients element replaces searchResult.patients, so if there
                            // are several, only the last one counts.
                            parsePatients(node, searchResult)
                        }
                    }

                }
            }
        }
    }

    private fun parsePatients(node: Node, searchResult: PatientSearchResult) {
        val patientsList = ArrayList<Patient>()
        val nodeList = node.childNodes
        val listSize = nodeList.length
        if (listSize > 0) {
            for (index in 0 until listSize) {
                val patientNode = nodeList.item(index)
                // Skips a child whose whole text is exactly one newline. A whitespace node with
                // indentation, such as "\n  ", is still parsed; it has no children, so it only
                // sets nothing.
                if(patientNode.textContent != "\n") {
                    val patient = Patient()
                    parsePatientFields(patient, patientNode)
                    // A patient is kept only when its key is not -1. A key element whose text is
                    // not a whole number parses to -1, which drops the patient.
                    if(patient.key != -1) {
                        patientsList.add(patient)
                    }
                }
            }
        }
        // Assigned even when the list is empty, which clears any earlier value.
        searchResult.patients = patientsList
    }

    private fun parsePatientFields(patient: Patient, node: Node) {
        val nodeList = node.childNodes
        val listSize = nodeList.length
        if (listSize > 0) {
            for (index in 0 until listSize) {
                val patientNode = nodeList.item(index)
                val nodeValue = patientNode.textContent
                val nodeName = patientNode.nodeName
                if (nodeName != null) {
                    when (nodeName) {
                           KEY -> {
                               // Uses the same -1 fallback that the check in parsePatients filters
                               // on.
                               patient.key = nodeValue.toIntOrNull() ?: -1
                           }
                            FIRST_NAME -> {
                                patient.firstName = nodeValue
                            }
                            LAST_NAME -> {
                                patient.lastName = nodeValue
                            }
                        DOB -> {
                            // The response gives yyyy-MM-dd, and the date is stored as dd-MM-yyyy.
                            // That is the pattern PatientToPrepopFieldParser attaches to the dob
                            // field.
                            patient.dateOfBirth = DateUtils.formatOneDateFormatToAnother(nodeValue,
                                "yyyy-MM-dd", "dd-MM-yyyy")
                        }
                        ADDRESS_LINE_ONE -> {
                            // patient.address is written to directly, so a freshly constructed
                            // Patient must already hold an address object. Text values are stored
                            // as they are, including any surrounding whitespace.
                            patient.address.address = nodeValue
                        }
                        ADDRESS_LINE_SECOND -> {
                            patient.address.addressSecond = nodeValue
                        }
                        ADDRESS_LINE_THIRD -> {
                            patient.address.addressThird = nodeValue
                        }
                        CITY -> {
                            patient.address.city = nodeValue
                        }
                        COUNTY -> {
                            patient.address.county = nodeValue
                        }
                        POSTCODE -> {
                            patient.address.postcode = nodeValue
                        }
                        COUNTRY -> {
                            patient.address.country = nodeValue
                        }
                        NHS_NUMBER -> {
                            patient.nhsNumber = nodeValue
                        }
                        GENDER -> {
                            patient.gender = nodeValue
                        }
                        GP -> {
                            patient.gp = nodeValue
                        }
                    }

                }
            }
        }
    }

}

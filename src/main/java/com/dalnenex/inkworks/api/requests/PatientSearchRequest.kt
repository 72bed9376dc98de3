package com.dalnenex.inkworks.api.requests

import android.content.Context
import android.text.TextUtils
import com.dalnenex.inkworks.api.models.request.PatientSearchModel
import com.dalnenex.inkworks.constants.ServiceType
import com.dalnenex.inkworks.util.DateUtils

/**
 * This request will search for patients
 *
 * @property username a [String] of the user's username
 * @property password a [String] of the user's password
 * @property patientSearch a [PatientSearchModel]
 * @property pageNumber the page of results to request
 * @constructor constructs the request object
 */
class PatientSearchRequest(context: Context,
    private var username: String = "",
    private var password: String = "",
    private var patientSearch: PatientSearchModel = PatientSearchModel(),
    private var pageNumber: Int = 0): OldSecureRequest(context) {

    /**
     * Every value is HTML-encoded before formatting so reserved XML characters cannot break the
     * request markup. Null observable fields become empty strings, giving empty elements rather
     * than the literal "null".
     */
    override fun buildXMLBody(): String =
            StringBuilder()
            .append(String.format(USERNAME_XML, TextUtils.htmlEncode(username)))
            .append(String.format(PASSWORD_XML, TextUtils.htmlEncode(password)))
            .append(String.format(FIRST_NAME_XML,
                    TextUtils.htmlEncode(patientSearch.firstName.get() ?: "")))
            .append(String.format(LAST_NAME_XML,
                    TextUtils.htmlEncode(patientSearch.surname.get() ?: "")))
            .append(String.format(NHS_NUM_XML, TextUtils.htmlEncode(patientSearch.nhs.get() ?: "")))
            .append(String.format(DOB_XML, TextUtils.htmlEncode(
                    DateUtils.formatOneDateFormatToAnother(patientSearch
                    .dateOfBirth.get() ?: "", "dd-MM-yyyy", "yyyy-MM-dd"))))
            .append(String.format(PAGE_NUMBER_XML, pageNumber))
            .toString()

    /**
     * Patient search goes to the service-center service, while user validation goes to the form
     * manager.
     */
    override fun buildServiceType() = ServiceType.SERVICE_CENTER

    override fun buildFunctionName() = FUNCTION_NAME

    /**
     * A companion object which holds some static XML elements of the request
     */
    private companion object {

        /** Username xml tag */
        const val USERNAME_XML = "<username>%1\$s</username>\n"

        /** Password xml tag */
        const val PASSWORD_XML = "<password>%1\$s</password>\n"

        /** Patient's first name xml tag */
        const val FIRST_NAME_XML = "<patientfirstname>%1\$s</patientfirstname>\n"

        /** Patient's last name xml tag */
        const val LAST_NAME_XML = "<patientlastname>%1\$s</patientlastname>\n"

        /** Patient's NHS number xml tag */
        const val NHS_NUM_XML = "<patientnhsnumber>%1\$s</patientnhsnumber>\n"

        /** Patient's DOB xml tag */
        const val DOB_XML = "<patientdob>%1\$s</patientdob>\n"

        /** Page number xml tag */
        const val PAGE_NUMBER_XML = "<patientpagenum>%1\$s</patientpagenum>\n"

        /** The function name of the request */
        const val FUNCTION_NAME = "searchpatients"
    }
}

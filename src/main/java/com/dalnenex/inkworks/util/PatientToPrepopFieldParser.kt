/*
 * Turns a Patient from a search into a flat list of PrepopField entries, one entry for each
 * patient or address attribute, each named by a lowercase field string. parsePatientSearch builds
 * the whole list in one expression and hands only the date of birth to getPrepopDateField, which
 * also records the date's pattern. The field strings are the same element names that
 * PatientXMLToPatientResultParser reads. A Patient filled by that parser therefore maps back onto
 * matching names here. Every entry is built with -1 for both key and formVersionKey.
 */
package com.dalnenex.inkworks.util

import com.dalnenex.inkworks.api.models.response.Patient
import com.dalnenex.inkworks.data.table.PrepopField

object PatientToPrepopFieldParser {

    /**
     * Field names written into each PrepopField. PROVINCE holds "county", which is filled from the
     * address's county property.
     */
    private const val FIRST_PATIENT_NAME = "forename"
    private const val SECOND_PATIENT_NAME = "surname"
    private const val DATE_OF_BIRTH = "dob"
    private const val ADDRESS_FIRST = "addressline1"
    private const val ADDRESS_SECOND = "addressline2"
    private const val ADDRESS_THIRD = "addressline3"
    private const val CITY = "city"
    private const val PROVINCE = "county"
    private const val POSTCODE = "postcode"
    private const val COUNTRY = "country"
    private const val NHS_NUMBER = "nhsnumber"
    private const val GENDER = "gender"
    private const val GP = "gp"

    /**
     * create PrepopFields from a patient after search
     */
    fun parsePatientSearch(patient: Patient): ArrayList<PrepopField> {
        // The list always has thirteen entries, in this order: forename, surname, dob, nhsnumber,
        // gender, the three address lines, city, county, postcode, country, gp. No entry is
        // skipped, so a null or empty value on the patient still produces its entry.
        return arrayListOf(
            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = FIRST_PATIENT_NAME,
                data = patient.firstName
            ),
            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = SECOND_PATIENT_NAME,
                data = patient.lastName
            ),
            getPrepopDateField(patient),
            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = NHS_NUMBER,
                data = patient.nhsNumber
            ),
            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = GENDER,
                data = patient.gender
            ),
            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = ADDRESS_FIRST,
                data = patient.address.address
            ),
            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = ADDRESS_SECOND,
                data = patient.address.addressSecond
            ),
            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = ADDRESS_THIRD,
                data = patient.address.addressThird
            ),
            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = CITY,
                data = patient.address.city
            ),
            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = PROVINCE,
                data = patient.address.county
            ),
            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = POSTCODE,
                data = patient.address.postcode
            ),
            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = COUNTRY,
                data = patient.address.country
            ),

            PrepopField(
                key = -1,
                formVersionKey = -1,
                field = GP,
                data = patient.gp
            )
        )
    }

    /**
     * Builds the date of birth entry separately because, unlike the other entries, it needs
     * additionalInfo set after construction.
     */
    private fun getPrepopDateField(patient: Patient): PrepopField {
        val dob = PrepopField(
            key = -1,
            formVersionKey = -1,
            field = DATE_OF_BIRTH,
            data = patient.dateOfBirth
        )
        // Tells consumers how to read the date in data. It matches the output pattern the search
        // parser passes to DateUtils when it fills dateOfBirth.
        dob.additionalInfo = "dd-MM-yyyy"

        return dob
    }

    /** The builders above name their arguments, which the Java constructor of PrepopField can't take. */
    private fun PrepopField(key: Long, formVersionKey: Long, field: String, data: String?): PrepopField =
        com.dalnenex.inkworks.data.table.PrepopField(key, formVersionKey, field, data)

}

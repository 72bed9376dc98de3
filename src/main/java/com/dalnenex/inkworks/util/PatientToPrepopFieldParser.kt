package com.dalnenex.inkworks.util

import com.dalnenex.inkworks.api.models.response.Patient
import com.dalnenex.inkworks.data.table.PrepopField

object PatientToPrepopFieldParser {

    /**
     * These names must match the field names a form expects for prepopulation. They mirror the XML
     * tag names in PatientXMLToPatientResultParser, so renaming one side breaks the match.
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
        // Each field gets key and formVersionKey of -1, as none of these rows has been stored or
        // tied to a form version yet. The order of the list matches the order the fields are added
        // here, not any form layout.
        return arrayListOf(
            PrepopField(
                -1,
                -1,
                FIRST_PATIENT_NAME,
                patient.firstName
            ),
            PrepopField(
                -1,
                -1,
                SECOND_PATIENT_NAME,
                patient.lastName
            ),
            getPrepopDateField(patient),
            PrepopField(
                -1,
                -1,
                NHS_NUMBER,
                patient.nhsNumber
            ),
            PrepopField(
                -1,
                -1,
                GENDER,
                patient.gender
            ),
            PrepopField(
                -1,
                -1,
                ADDRESS_FIRST,
                patient.address.address
            ),
            PrepopField(
                -1,
                -1,
                ADDRESS_SECOND,
                patient.address.addressSecond
            ),
            PrepopField(
                -1,
                -1,
                ADDRESS_THIRD,
                patient.address.addressThird
            ),
            PrepopField(
                -1,
                -1,
                CITY,
                patient.address.city
            ),
            PrepopField(
                -1,
                -1,
                PROVINCE,
                patient.address.county
            ),
            PrepopField(
                -1,
                -1,
                POSTCODE,
                patient.address.postcode
            ),
            PrepopField(
                -1,
                -1,
                COUNTRY,
                patient.address.country
            ),

            PrepopField(
                -1,
                -1,
                GP,
                patient.gp
            )
        )
    }

    /**
     * The date of birth needs its own builder because it also carries the pattern its data is
     * written in.
     */
    private fun getPrepopDateField(patient: Patient): PrepopField {
        val dob = PrepopField(
            -1,
            -1,
            DATE_OF_BIRTH,
            patient.dateOfBirth
        )
        // The pattern matches the output format used when the search parser converts the date from
        // "yyyy-MM-dd", so a form reading this field can parse it back. Changing one without the
        // other leaves the date unreadable.
        dob.additionalInfo = "dd-MM-yyyy"

        return dob
    }

}

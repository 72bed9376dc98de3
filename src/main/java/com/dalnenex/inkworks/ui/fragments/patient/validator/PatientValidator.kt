/*
 * Checks the patient search form and yields one error message, or null when the search may go
 * ahead. validatePatient first asks the all-fields validator whether the personal fields and NHS
 * number together are unfilled, then runs the priority validator on either the NHS number alone or
 * first name, surname and date of birth. Every check rebuilds its validation models from the
 * search model's current values. The message returned is read from whichever validator's validate
 * call decided the outcome.
 */
package com.dalnenex.inkworks.ui.fragments.patient.validator

import android.content.Context
import com.dalnenex.inkworks.R
import com.dalnenex.inkworks.api.models.request.PatientSearchModel
import com.dalnenex.inkworks.util.CustomTextUtils
import com.dalnenex.inkworks.validation.BaseValidationModel
import com.dalnenex.inkworks.validation.ValidationPriority
import com.dalnenex.inkworks.validation.common.strategy.EmptyNumberValidationStrategy
import com.dalnenex.inkworks.validation.common.strategy.EmptyTextValidationStrategy
import com.dalnenex.inkworks.validation.validators.AllFieldsNotValidatedValidator
import com.dalnenex.inkworks.validation.validators.PriorityValidator

class PatientValidator(private val context: Context, private val patientSearchModel: PatientSearchModel) {
    private val priorityValidator = PriorityValidator()
    private val allFieldsNotValidatedValidator = AllFieldsNotValidatedValidator(
        context.getString(R.string.patient_no_patient_data)
    )

    /**
     * The order matters: the all-fields check runs first, so a completely blank form gets its
     * single message rather than per-field messages.
     */
    fun validatePatient(): String? {
        return when {
            isAllFieldsNotValidated() -> allFieldsNotValidatedValidator.totalValidatedMessage
            // A true result from the search-field check makes the priority validator's message the
            // answer; otherwise null is returned.
            validateSearchFields() -> priorityValidator.totalValidatedMessage
            else -> null
        }
    }

    // When an NHS number is given only it is validated, otherwise the personal data fields are
    private fun validateSearchFields(): Boolean {
        // Only null or zero-length text counts as empty here, so an NHS value of " " routes
        // validation to the NHS number alone.
        return if (CustomTextUtils.isEmpty(patientSearchModel.nhs.get())) {
            priorityValidator.validate(createPatientDataValidationModels())
        } else {
            priorityValidator.validate(createNHSValidationModel())
        }
    }

    private fun isAllFieldsNotValidated(): Boolean {
        return allFieldsNotValidatedValidator.validate(createTotalValidationList())
    }

    /**
     * Combines the three personal-data models with the NHS model; the hospital number is not part
     * of this list.
     */
    private fun createTotalValidationList(): MutableList<BaseValidationModel> {
        return mutableListOf<BaseValidationModel>().apply {
            addAll(createPatientDataValidationModels())
            addAll(createNHSValidationModel())
        }
    }

    private fun createPatientDataValidationModels(): MutableList<BaseValidationModel> {
        // Null field values become empty strings, so each empty-text strategy always receives a
        // non-null value.
        val firstName = patientSearchModel.firstName.get().orEmpty()
        val surname = patientSearchModel.surname.get().orEmpty()
        val dob = patientSearchModel.dateOfBirth.get().orEmpty()

        return mutableListOf(
            BaseValidationModel(
                firstName,
                EmptyTextValidationStrategy(),
                context.getString(R.string.patient_first_name_validation)
            ),
            BaseValidationModel(
                surname,
                EmptyTextValidationStrategy(),
                context.getString(R.string.patient_surname_validation)
            ),
            BaseValidationModel(
                dob,
                EmptyTextValidationStrategy(),
                context.getString(R.string.patient_date_of_birth_validation)
            )
        )
    }

    /**
     * The NHS model is the only one built here with HIGH priority, and it uses the empty-number
     * strategy rather than the empty-text one.
     */
    private fun createNHSValidationModel(): MutableList<BaseValidationModel> {
        val nhs = patientSearchModel.nhs.get().orEmpty()
        return mutableListOf(
            BaseValidationModel(
                nhs,
                EmptyNumberValidationStrategy(),
                context.getString(R.string.patient_NHS_validation),
                ValidationPriority.HIGH
            )
        )
    }

    private fun createHospitalValidationModel(): MutableList<BaseValidationModel> {
        val hospitalNumber = patientSearchModel.hospitalNumber.get().orEmpty()
        return mutableListOf(
            BaseValidationModel(
                hospitalNumber,
                EmptyNumberValidationStrategy(),
                context.getString(R.string.patient_hospital_validation),
                ValidationPriority.HIGH
            )
        )
    }
}

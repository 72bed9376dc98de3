package com.dalnenex.inkworks.data.table

import com.dalnenex.inkworks.api.models.response.Patient

/**
 * Class UsersPatientModel
 *
 * It is saving the patient of the current app user.
 *
 */
data class UsersPatientModel(
    var databaseIndex: Long = -1 ,
    var username: String = "",
    var patient: Patient = Patient()
)

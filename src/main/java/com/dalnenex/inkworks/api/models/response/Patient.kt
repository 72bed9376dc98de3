package com.dalnenex.inkworks.api.models.response

import java.io.Serializable

/**
 *  Represents a patient.
 */
data class Patient(
    var key: Int = -1,
    var firstName: String? = "",
    var lastName: String? = "",
    var nhsNumber: String? = "",
    var gender: String? = "",
    var dateOfBirth: String? = "",
    var address: Address = Address(),
    var gp: String? = ""

) : Serializable

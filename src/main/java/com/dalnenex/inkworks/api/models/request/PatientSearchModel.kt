/*
 * Holds patient search criteria as data-binding ObservableField strings. Each starts empty, so
 * bound views can read and update them in place.
 */
package com.dalnenex.inkworks.api.models.request

import androidx.databinding.ObservableField

data class PatientSearchModel(
    var firstName: ObservableField<String> = ObservableField(""),
    var surname: ObservableField<String> = ObservableField(""),
    var dateOfBirth: ObservableField<String> = ObservableField(""),
    var nhs: ObservableField<String> = ObservableField(""),
    var hospitalNumber: ObservableField<String> = ObservableField("")
)

/*
 * Declares a page-count query and a paged patient search that reports completion through a
 * callback.
 */
package com.dalnenex.inkworks.ui.fragments.patient

interface PatientSearchContract {
    fun getTotalPatientsListPages(): Int
    fun searchPatients(page: Int, onApiFinished: () -> Unit)
}

/*
 * Adds search and cancel-search callbacks to the form-opening contract that PatientFragment
 * implements.
 */
package com.dalnenex.inkworks.ui.fragments.patient

import com.dalnenex.inkworks.form.OpenFormContract

interface PatientFragmentContract : OpenFormContract {
    fun onSearchClicked()
    fun onSearchCanceled()
}

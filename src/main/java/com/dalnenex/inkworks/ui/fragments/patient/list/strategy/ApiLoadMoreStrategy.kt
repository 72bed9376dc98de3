/*
 * Requests another page of patient search results through the contract, but only while the page
 * number does not exceed the contract's reported total page count.
 */
package com.dalnenex.inkworks.ui.fragments.patient.list.strategy

import androidx.recyclerview.widget.RecyclerView
import com.dalnenex.inkworks.ui.fragments.patient.PatientSearchContract

class ApiLoadMoreStrategy(private var contract: PatientSearchContract) : OnLoadMoreStrategy {
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
        if (page <= contract.getTotalPatientsListPages()) {
            contract.searchPatients(page) {}
        }
    }
}

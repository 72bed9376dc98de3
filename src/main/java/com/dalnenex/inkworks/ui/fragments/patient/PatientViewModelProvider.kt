/*
 * Factory that passes the Application to each new PatientViewModel it creates through
 * BaseViewModelFactory.
 */
package com.dalnenex.inkworks.ui.fragments.patient

import android.app.Application
import androidx.lifecycle.ViewModel
import com.dalnenex.inkworks.ui.base.viewmodel.BaseViewModelFactory

class PatientViewModelProvider(private var app: Application) : BaseViewModelFactory() {
    override fun createViewModel(): ViewModel {
        return PatientViewModel(app)
    }
}

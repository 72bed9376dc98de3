/*
 * Factory that builds UserPincodeValidateViewModel with the application;
 * UserPincodeValidateDialogFragment passes it to ViewModelProviders.
 */
package com.dalnenex.inkworks.ui.dialogs.pincode_validate

import android.app.Application
import androidx.lifecycle.ViewModel
import com.dalnenex.inkworks.ui.base.viewmodel.BaseViewModelFactory

class UserPincodeValidateViewModelProvider(private var app: Application) : BaseViewModelFactory() {
    override fun createViewModel(): ViewModel {
        return UserPincodeValidateViewModel(app)
    }
}

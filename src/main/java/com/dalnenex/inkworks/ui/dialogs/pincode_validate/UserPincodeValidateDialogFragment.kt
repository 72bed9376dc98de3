/*
 * Dialog that shows a stored login and password and reports completion to its target fragment. The
 * layout is bound to viewModel.user, with this fragment as its contract. Once the view exists, the
 * user fields are filled from the fragment arguments. Submitting sends VALIDATE_USER_FINISHED with
 * RESULT_OK and an empty Intent to the target fragment's onActivityResult and then dismisses,
 * while closing just dismisses.
 */
package com.dalnenex.inkworks.ui.dialogs.pincode_validate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.dalnenex.inkworks.R
import com.dalnenex.inkworks.databinding.DialogPincodeValidateBinding
import com.dalnenex.inkworks.enums.ActivityResults
import com.dalnenex.inkworks.ui.base.fragment.dialog.BaseViewModelDialogFragment
import com.dalnenex.inkworks.ui.dialogs.pincode_validate.models.UserModel

class UserPincodeValidateDialogFragment :
    BaseViewModelDialogFragment<UserPincodeValidateViewModel, DialogPincodeValidateBinding>(),
    UserPincodeValidateContract {

    companion object {
        const val USER_PINCODE_VALIDATE_TAG = "PincodeValidate"
    }

    override fun getLayoutId() = R.layout.dialog_pincode_validate

    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.setUserStoredData(arguments)
    }

    override fun observeOnFields() {
    }

    override fun bindVariables(binding: DialogPincodeValidateBinding) {
        binding.model = viewModel.user
        binding.contract = this
    }

    override fun initViewModel(savedInstanceState: Bundle?) {
        activity?.let {
            val viewModelFactory = UserPincodeValidateViewModelProvider(it.application)
            viewModel = ViewModelProviders.of(
                this,
                viewModelFactory
            ).get(UserPincodeValidateViewModel::class.java)
        }
    }

    override fun onCloseDialogClicked() {
        dismiss()
    }

    override fun onValidateDataClicked(model: UserModel) {
        validateModel(model)
    }

    private fun validateModel(model: UserModel) {
        // The submitted model is not read here. Without a target fragment no result is sent, but
        // the dialog still closes.
        targetFragment?.onActivityResult(
            ActivityResults.VALIDATE_USER_FINISHED.code,
            Activity.RESULT_OK,
            Intent()
        )
        dismiss()
    }
}

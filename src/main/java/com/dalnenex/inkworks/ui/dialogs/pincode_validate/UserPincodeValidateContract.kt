/*
 * Callbacks the pincode layout invokes through its bound contract: close, or submit the model.
 */
package com.dalnenex.inkworks.ui.dialogs.pincode_validate

import com.dalnenex.inkworks.ui.dialogs.pincode_validate.models.UserModel

interface UserPincodeValidateContract {
    fun onCloseDialogClicked()
    fun onValidateDataClicked(model: UserModel)
}

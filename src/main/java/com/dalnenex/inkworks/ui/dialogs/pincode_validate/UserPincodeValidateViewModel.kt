/*
 * Holds the single UserModel the pincode dialog binds and fills its login and password from the
 * fragment arguments.
 */
package com.dalnenex.inkworks.ui.dialogs.pincode_validate

import android.app.Application
import android.os.Bundle
import com.dalnenex.inkworks.ui.base.viewmodel.BaseAndroidViewModel
import com.dalnenex.inkworks.ui.dialogs.pincode_validate.models.UserModel

class UserPincodeValidateViewModel(app: Application) : BaseAndroidViewModel(app) {
    val user = UserModel()

    fun setUserStoredData(bundle: Bundle?) {
        // A null bundle leaves the fields as they were, and missing keys give empty strings.
        bundle?.let {
            user.login.set(it.getString("username", ""))
            user.password.set(it.getString("password", ""))
        }
    }
}

/*
 * Holds login, password and pincode as observable string fields that bound views can read and
 * update.
 */
package com.dalnenex.inkworks.ui.dialogs.pincode_validate.models

import androidx.databinding.ObservableField

data class UserModel(
    var login: ObservableField<String> = ObservableField(),
    var password: ObservableField<String> = ObservableField(),
    var pincode: ObservableField<String> = ObservableField()
)

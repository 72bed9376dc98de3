/*
 * Template base for validators: validate resets the message and then defers to validateFields,
 * which sets it on failure.
 */
package com.dalnenex.inkworks.validation.validators

import com.dalnenex.inkworks.validation.BaseValidationModel

abstract class BaseAbstractValidator : DataValidator {

    open var totalValidatedMessage: String? = null

    override fun validate(list: List<BaseValidationModel>): Boolean {
        // Reset on each run so that a pass leaves "" instead of the last error.
        totalValidatedMessage = ""
        return validateFields(list)
    }

    override fun getValidateMessage(): String? {
        return this.totalValidatedMessage
    }

    protected abstract fun validateFields(list: List<BaseValidationModel>): Boolean

}

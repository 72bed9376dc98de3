/*
 * Reports failure only when every model's strategy flags its text, and then sets the one shared
 * error message.
 */
package com.dalnenex.inkworks.validation.validators

import com.dalnenex.inkworks.validation.BaseValidationModel

class AllFieldsNotValidatedValidator(private val baseErrorMessage: String) :
    BaseAbstractValidator() {

    override fun validateFields(list: List<BaseValidationModel>): Boolean {
        var invalidFieldsCount = 0
        list.forEach { itemModel ->
            if (itemModel.stategy.validate(itemModel.text)){
                invalidFieldsCount++
            }
        }
        // An empty list also matches here, since zero flagged models equals a size of zero.
        if (invalidFieldsCount == list.size) {
            this.totalValidatedMessage = baseErrorMessage
            return true
        }
        return false
    }

}

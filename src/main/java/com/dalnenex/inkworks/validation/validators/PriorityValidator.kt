/*
 * Stops at the first model, in list order, whose strategy flags its text, and reports that model's
 * message.
 */
package com.dalnenex.inkworks.validation.validators

import com.dalnenex.inkworks.validation.BaseValidationModel

class PriorityValidator : BaseAbstractValidator() {

    override fun validateFields(list: List<BaseValidationModel>): Boolean {
        list.forEach { itemModel ->
            if (itemModel.stategy.validate(itemModel.text)) {
                // When additionalMessage is set, it overrides errorMsg.
                totalValidatedMessage = if (itemModel.additionalMessage == null) {
                    itemModel.errorMsg
                } else itemModel.additionalMessage
                return true
            }
        }
        return false
    }

}

/*
 * Contract for validating a list of models and then reading the resulting message.
 */
package com.dalnenex.inkworks.validation.validators

import com.dalnenex.inkworks.validation.BaseValidationModel

interface DataValidator {

    fun getValidateMessage(): String?

    fun validate(list: List<BaseValidationModel>): Boolean

}

/*
 * Flags text as failing whenever CustomTextUtils.isEmpty reports it empty.
 */
package com.dalnenex.inkworks.validation.common.strategy

import com.dalnenex.inkworks.util.CustomTextUtils

class EmptyTextValidationStrategy : ValidationStrategy {

    override fun validate(text: String?): Boolean {
        return CustomTextUtils.isEmpty(text)
    }

}

/*
 * Flags text that is empty or shorter than limitValue; with a limit of 3, "ab" fails and "abc"
 * passes.
 */
package com.dalnenex.inkworks.validation.common.strategy

import com.dalnenex.inkworks.util.CustomTextUtils

class LengthMinLimitValidator(private val limitValue: Int) :
    ValidationStrategy {

    override fun validate(text: String?): Boolean {
        return CustomTextUtils.isEmpty(text) || text?.length ?: 0 < limitValue
    }

}

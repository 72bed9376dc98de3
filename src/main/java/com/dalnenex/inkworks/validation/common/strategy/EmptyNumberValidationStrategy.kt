/*
 * Flags text when CustomTextUtils.isEmpty accepts it or when it equals exactly "0"; "00" or "0.0"
 * do not match.
 */
package com.dalnenex.inkworks.validation.common.strategy

import com.dalnenex.inkworks.util.CustomTextUtils

class EmptyNumberValidationStrategy : ValidationStrategy {

    companion object {
        private const val EMPTY_NUMBER_VALUE = "0"
    }

    override fun validate(text: String?): Boolean {
        return CustomTextUtils.isEmpty(text) || text == EMPTY_NUMBER_VALUE
    }
}

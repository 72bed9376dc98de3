/*
 * Flags text (returns true) that contains any of the given characters; null text or an empty array
 * yields false.
 */
package com.dalnenex.inkworks.validation.common.strategy

class CharContainsValidationStrategy(private val array: CharArray) :
    ValidationStrategy {

    override fun validate(text: String?): Boolean {
        array.forEach {
            if (text?.contains(it) == true) {
                return true
            }
        }
        return false
    }

}

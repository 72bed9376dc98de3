/*
 * Writes the left text, then the right text, to a DecimalEditText when setValue runs; either may
 * be null.
 */
package com.dalnenex.inkworks.form.strategy

import com.dalnenex.inkworks.ui.DecimalEditText

class SetDecimalEditTextValueStrategy constructor(
        private val editText: DecimalEditText,
        private val leftText: String?,
        private val rightText: String?
) : SetFormValueStrategy() {

    override fun setUIValue() {
        editText.setTextLeft(leftText)
        editText.setTextRight(rightText)
    }
}

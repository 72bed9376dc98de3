/*
 * Puts one nullable text into an ISOEditText when setValue runs.
 */
package com.dalnenex.inkworks.form.strategy

import com.dalnenex.inkworks.ui.ISOEditText

class SetIsoEditTextValueStrategy constructor(
        private val editText: ISOEditText,
        private val text: String?
) : SetFormValueStrategy() {

    override fun setUIValue() {
        editText.setText(text)
    }
}

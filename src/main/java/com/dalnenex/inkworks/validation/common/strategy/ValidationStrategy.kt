/*
 * A single check applied to a field's text, where true means the text fails it.
 */
package com.dalnenex.inkworks.validation.common.strategy

interface ValidationStrategy {

    fun validate(text: String?): Boolean

}

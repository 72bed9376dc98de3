/*
 * Single-method contract whose implementers get onConfirmSelection, with no arguments and no
 * return value.
 */
package com.dalnenex.inkworks.form

interface OpenFormContract {

    fun onConfirmSelection()
}

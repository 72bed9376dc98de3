/*
 * Holds the name of a filled field and a repeating index, which defaults to -1 when none is given.
 */
package com.dalnenex.inkworks.form

data class CalculateUpdateModel constructor(
    val filledFieldName: String = "",
    var repeatingIndex: Int = -1
)

/*
 * Mutable holder for a day, month, four-digit year and two-digit year, all defaulting to zero.
 */
package com.dalnenex.inkworks.util.date

data class DateObject(
    var day: Int = 0,
    var month: Int = 0,
    var year: Int = 0,
    var shortYear: Int = 0
)

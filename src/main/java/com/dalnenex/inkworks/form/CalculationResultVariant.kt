/*
 * Lists the three outcomes a calculation can report; CalculationResult starts with CORRECT by
 * default.
 */
package com.dalnenex.inkworks.form

enum class CalculationResultVariant {
    INVALID,
    CORRECT,
    EMPTY_RESULT
}

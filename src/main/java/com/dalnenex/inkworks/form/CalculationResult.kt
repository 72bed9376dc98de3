/*
 * Mutable holder for a calculation outcome: the variant starts as CORRECT, text accumulates in a
 * StringBuilder, the type defaults to SIMPLE, and finalFunction stays null unless set.
 */
package com.dalnenex.inkworks.form

import com.dalnenex.inkworks.form.calculations.functions.Functions
import com.dalnenex.inkworks.form.descriptor.field.Calculations.CalculationType

data class CalculationResult (
    var resultVariant: CalculationResultVariant = CalculationResultVariant.CORRECT,
    var result: StringBuilder = StringBuilder(),
    var calculationType: CalculationType = CalculationType.SIMPLE,
    var finalFunction: Functions? = null
)

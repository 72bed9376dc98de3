/*
 * Pairs a section's CalculationType with its text value, which may be null.
 */
package com.dalnenex.inkworks.form.descriptor.field.Calculations

data class CalculationModel(
        var type: CalculationType,
        var result: String? = ""
)

/*
 * Section kinds; a missing TIME or DATE value may become 0.0.
 */
package com.dalnenex.inkworks.form.descriptor.field.Calculations

enum class CalculationType{
    SIMPLE,
    TIME,
    DATE
}

/*
 * Pairs a field name with an optional id and an optional descriptor, both of which are null by
 * default.
 */
package com.dalnenex.inkworks.form

import com.dalnenex.inkworks.form.descriptor.FieldDescriptor

data class FormModel (
    var fieldName: String = "",
    var fieldId: String? = null,
    var descriptor: FieldDescriptor? = null
)

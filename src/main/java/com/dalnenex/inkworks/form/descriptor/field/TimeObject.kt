/*
 * Mutable pair of hours and minutes, both zero by default, that DateUtils converts to and from
 * Long values.
 */
package com.dalnenex.inkworks.form.descriptor.field

data class TimeObject(
    var hours: Int = 0,
    var minutes: Int = 0,
)

@file:JvmName("DateExtensionsKt")

package com.dalnenex.inkworks.extensions

import java.sql.Timestamp
import java.util.Date

/**
 * This is Extension method for getting the current date of the phone.
 *
 * @return A date which includes current date also with time.
 */
val currentDate: Date get() = Timestamp(System.currentTimeMillis())

/*
 * Parses nullable strings to numbers, giving zero for null or unparseable input.
 */
package com.dalnenex.inkworks.util

object NumberParser {
    fun stringToInt(value: String?): Int = value?.toIntOrNull() ?: 0
    fun stringToDouble(value: String?): Double = value?.toDoubleOrNull() ?: 0.0
    fun stringToLong(value: String?): Long = value?.toLongOrNull() ?: 0
}

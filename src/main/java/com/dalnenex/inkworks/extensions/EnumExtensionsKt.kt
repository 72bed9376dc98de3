@file:JvmName("EnumExtensionsKt")

package com.dalnenex.inkworks.extensions

/**
 * Return the enum value for a string, or null if not found.
 *
 * @param name The name of the enum to be parsed.
 * @return The enum value or null if not found.
 */
inline fun <reified T : Enum<*>> enumValueOrNull(name: String): T? =
    T::class.java.enumConstants.find { it.name == name }

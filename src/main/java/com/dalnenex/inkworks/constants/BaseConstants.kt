package com.dalnenex.inkworks.constants

/**
 * Shared string constants not tied to one feature.
 */
object BaseConstants {

    /**
     * Constant key string-value
     */
    const val BASE_KEY = "BASE_KEY_PLACEHOLDER"
}

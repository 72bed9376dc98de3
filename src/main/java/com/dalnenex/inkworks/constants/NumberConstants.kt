package com.dalnenex.inkworks.constants

object NumberConstants {

    /**
     * A key indicator to show that no specific folder was picked and all forms list is required
     */
    const val ALL_FORMS_KEY = -100L

    /**
     * A number used to determine that no value was received
     */
    const val UNDEFINED_LONG_VALUE = -1L

    /**
     * A number used to determine that no value was received
     */
    const val UNDEFINED_VALUE = -1

    /**
     * Default folder id
     */
    const val DEFAULT_FOLDER_ID = -1L
}

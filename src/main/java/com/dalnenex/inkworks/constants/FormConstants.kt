package com.dalnenex.inkworks.constants

object FormConstants {

    /**
     * A magic number specifying that this is a Time Field
     */
    const val TIME_FIELD_TYPE = 15

}

package com.dalnenex.inkworks.constants

object BundleConstants {

    /**
     * Used in bundles to pass login data
     */
    const val USERNAME = "username"
    /**
     * Bundle key for the password paired with USERNAME.
     */
    const val PASSWORD = "password"

}

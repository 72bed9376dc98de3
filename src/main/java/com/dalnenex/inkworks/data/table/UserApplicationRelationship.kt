package com.dalnenex.inkworks.data.table

/**
 * Class: UserApplicationRelationship
 *
 *
 * Class for Users applications Database table object.
 *
 */
class UserApplicationRelationship {

    var columnIndex: Long = 0
    var username: String? = null
    var appKey: Long = 0
    var status: String? = null
    var folders: MutableList<Long> = ArrayList()

    /**
     * Method added folder to the list of folder and check if it already exist or not.
     *
     * @param value current folder value.
     */

    fun addFolder(value: Long) {
        // Duplicates are skipped, so the list keeps each folder id at most once and insertion
        // order is preserved.
        if (!containsFolder(value))
            folders.add(value)
    }

    /**
     * Method which check if value already added to this list or not.
     *
     * @param folder Folder which you want to check it is enable into this list or not.
     * @return Boolean parameter which will return true if contain into the list.
     */

    fun containsFolder(folder: Long): Boolean {
        return folders.contains(folder)
    }


    companion object {


        /**
         * Method which convert String format of list to array.
         *
         * @param listOfFolders is a String format of list of folders.
         * @return array of the folders.
         */

        fun convertStringArrayToArray(listOfFolders: String): MutableList<Long> {
            val result = ArrayList<Long>()
            val array: List<String>
            // All whitespace is stripped before splitting, so " 3, 4 " parses like "3,4".
            array = listOfFolders.replace("\\s".toRegex(), "")
                .split(",")
            for (str in array) {
                // Tokens that are not valid longs, including the empty token from an empty string
                // or a trailing comma, are dropped without error.
                str.toLongOrNull()?.let { result.add(it) }
            }
            return result
        }

        /**
         * Method which convert array to String format.
         *
         * @param listOfFolders is an array of the folders.
         * @return String format of the folders
         */
        fun convertArrayToStringArray(listOfFolders: List<Long>): String {
            // The default separator is ", ", e.g. [3, 4] gives "3, 4", which
            // convertStringArrayToArray reads back as [3, 4].
            return listOfFolders.joinToString { it.toString() }
        }

    }
}

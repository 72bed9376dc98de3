package com.dalnenex.inkworks.connect.SecurityModule.helpers

import com.dalnenex.inkworks.data.table.InkworksListItem
import com.dalnenex.inkworks.data.table.UserApplicationRelationship

object UserAppRltHelper {

    /**
     * Find if an user has access to a formId
     * @param list received from the server of allowed forms
     * @param item an object from the passed forms
     * @return UserApplicationRelationship the object if found,
     * or a null if a relation doesn't exist between the user and the passed form
     */
    fun findUserInListWithForm (list: List<UserApplicationRelationship>?,
                                item: InkworksListItem?): UserApplicationRelationship? {
        // The non-local return exits on the first match, so with duplicate appKeys the earliest
        // entry wins.
        list?.map { userInList ->
            item?.let {
                // A null item never matches, so the result is null.
                if (userInList.appKey == it.formId) {
                    return userInList
                }
            }
        }
        return null
    }

    /**
     * Remove all duplicates from an UserAppRltPOJO list
     * @param list received from the server of allowed forms
     * @return UserApplicationRelationship list with no duplicates
     */
    fun removeAppDuplicates(list: List<UserApplicationRelationship>): List<UserApplicationRelationship> {
        // Nullable set: all entries with a null appKey collapse to the first one.
        val encountered: MutableSet<Long?> = HashSet()
        val result: MutableList<UserApplicationRelationship> = ArrayList()
        for (item in list) {
            // add returns false for a key already seen, so the first occurrence of each appKey is
            // kept in original order.
            if (encountered.add(item.appKey)) {
                result.add(item)
            }
        }
        return result
    }

    /**
     * Removes all duplicates from a list received
     * @param list processed list
     * @return cleared list
     */
    fun removeLongDuplicates(list: List<Long>): List<Long> {
        // Keeps the first occurrence of each value in original order.
        val uniqueList = list.distinct()
        return uniqueList
    }

}

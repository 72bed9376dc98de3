/*
 * Load-more strategy whose handler does nothing, so no further rows are fetched.
 */
package com.dalnenex.inkworks.ui.fragments.patient.list.strategy

import androidx.recyclerview.widget.RecyclerView

class DatabaseLoadMoreStrategy : OnLoadMoreStrategy {
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {

    }
}

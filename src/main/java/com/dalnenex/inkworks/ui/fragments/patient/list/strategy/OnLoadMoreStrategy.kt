/*
 * Callback contract for loading a given page into an optional RecyclerView.
 */
package com.dalnenex.inkworks.ui.fragments.patient.list.strategy

import androidx.recyclerview.widget.RecyclerView

interface OnLoadMoreStrategy {
    fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?)
}

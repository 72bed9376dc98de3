/*
 * Scroll listener that asks for the next page when the last visible row comes within a threshold
 * of the end of the list. On each onScrolled it reads the item count and the last visible position
 * from the layout manager, then switches between a loading state and an idle state. Growth in the
 * item count ends loading. Reaching the end while idle calls onLoadMore with the next page number
 * and sets loading again. A shrinking count or a call to resetState returns paging to the first
 * page.
 */
package com.dalnenex.inkworks.ui.base.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * @Description recyclerview下滑无线加载更多
 */
abstract class EndlessScroll(
    var layoutManager: LinearLayoutManager,
    var visibleThreshold: Int = 10,
) : RecyclerView.OnScrollListener() {

    private var startingPageIndex = 1
    var previousTotalItemCount = 0
    var currentPage = startingPageIndex
    var loading = true


    /**
     * Returns the largest position in the array, or 0 when the array is empty.
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val currentTotalItemCount = layoutManager.getItemCount()
        var lastVisibleItem = 0
        when (layoutManager) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions =
                    (layoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
                lastVisibleItem = getLastVisibleItem(lastVisibleItemPositions)
            }
            is GridLayoutManager -> {
                lastVisibleItem = (layoutManager as GridLayoutManager).findLastVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                lastVisibleItem = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            }
        }
        // A smaller count means the list was replaced, so paging restarts at page 1, and an empty
        // list stays in loading until items arrive.
        if (currentTotalItemCount < previousTotalItemCount) {
            currentPage = startingPageIndex
            previousTotalItemCount = currentTotalItemCount
            if (currentTotalItemCount == 0)
                loading = true
        }
        if (loading && currentTotalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = currentTotalItemCount
        }
        // With a threshold of 10 and 20 items, a last visible position of 11 gives 21 > 20, so
        // page 2 is requested; no further request is made until the count grows.
        if (!loading && (lastVisibleItem + visibleThreshold) > currentTotalItemCount) {
            currentPage++
            onLoadMore(currentPage, currentTotalItemCount, view)
            loading = true
        }
    }

    fun resetState() {
        currentPage = startingPageIndex
        previousTotalItemCount = 0
        loading = true
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}

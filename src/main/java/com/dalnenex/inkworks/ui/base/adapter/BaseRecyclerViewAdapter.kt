/*
 * Abstract RecyclerView adapter that holds a mutable item list, reports its size as the item
 * count, and sends a matching change notification after each edit.
 */
package com.dalnenex.inkworks.ui.base.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<Model, Holder : RecyclerView.ViewHolder>(
    items: MutableList<Model> = mutableListOf(),
) : RecyclerView.Adapter<Holder>() {

    var items: MutableList<Model> = items

    override fun getItemCount(): Int = items.size

    /**
     * @Description: 请勿在adapter中复刻相同的方法，请使用以下来代替
     * @param list
     */
    open fun addItems(list: MutableList<Model>) {
        // When the list was empty the whole set is refreshed; otherwise, for example, 5 old items
        // plus 3 new ones notify an insert at positions 5 to 7.
        items.apply {
            val start = size
            addAll(list)
            if (start != 0) notifyItemRangeInserted(start, list.size) else notifyDataSetChanged()
        }
    }

    open fun initItems(items: MutableList<Model>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun removeItem(item: Model) {
        // Only the first equal item is removed, and an item not in the list changes nothing.
        val indexOf = items.indexOf(item)
        if (indexOf >= 0) {
            items.removeAt(indexOf)
            notifyItemRemoved(indexOf)
        }
    }
}

package com.dalnenex.inkworks.ui.base.item_decorators

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives a list's rows alternating backgrounds: the first drawable for the 1st, 3rd, ... rows, the second for
 * the others.
 */
class OddEvenBackgroundDecorator(private val oddBackground: Int, private val evenBackground: Int) :
    RecyclerView.ItemDecoration() {

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            child.setBackgroundResource(if (position % 2 == 0) oddBackground else evenBackground)
        }
    }
}

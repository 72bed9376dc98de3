/*
 * Each draw pass paints a drawable behind every attached child before the children draw
 * themselves, choosing it by the child's adapter position.
 */
package com.dalnenex.inkworks.ui.base.item_decorators

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws alternating backgrounds behind a list's rows: the first drawable behind the 1st, 3rd, ...
 * rows, the second behind the others.
 */
class OddEvenBackgroundDecorator(private val oddBackground: Int, private val evenBackground: Int) :
    RecyclerView.ItemDecoration() {

    /**
     * Loaded from the parent's context on the first draw and reused afterwards; an entry is null
     * when its resource can't be loaded.
     */
    private var backgrounds: Array<Drawable?>? = null

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawables = backgrounds ?: arrayOf(
            ContextCompat.getDrawable(parent.context, oddBackground),
            ContextCompat.getDrawable(parent.context, evenBackground)
        ).also { backgrounds = it }
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Parity comes from the adapter position, not the child index, so a row keeps its
            // colour while scrolling. Position 0 gets oddBackground, 1 gets evenBackground, 2 gets
            // oddBackground again.
            val position = parent.getChildAdapterPosition(child)
            // A child without an adapter position gets no background.
            if (position == RecyclerView.NO_POSITION) continue
            // A drawable that failed to load is skipped rather than drawn.
            val background = drawables[position % 2] ?: continue
            background.setBounds(child.left, child.top, child.right, child.bottom)
            background.draw(canvas)
        }
    }
}

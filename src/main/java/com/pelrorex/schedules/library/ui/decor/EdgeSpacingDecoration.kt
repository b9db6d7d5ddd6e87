/*
 * Adds topSpacing above the adapter's first item and bottomSpacing below its last item, and gives
 * every other item zero offsets.
 */
package com.pelrorex.schedules.library.ui.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EdgeSpacingDecoration(private val topSpacing: Int, private val bottomSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // When there is only one item, position 0 is also the last, so that item gets both
        // spacings.
        outRect.top = if (parent.getChildAdapterPosition(view) == 0) topSpacing else 0
        outRect.bottom = if (parent.getChildAdapterPosition(view) == state.itemCount - 1) bottomSpacing else 0
    }
}

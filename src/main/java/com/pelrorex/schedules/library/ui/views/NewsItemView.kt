/*
 * Renders one news entry as a list row. bind stores the item, fills the title and summary child
 * views looked up by id, and then either hides the image view or loads the item's image into it
 * through Picasso. The row background is applied once, after inflation.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.NewsItem
import com.pelrorex.schedules.library.utils.ListItemDrawables
import com.pelrorex.schedules.library.utils.ScreenMetrics
import com.squareup.picasso.Picasso

class NewsItemView : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Edge length in pixels of the square that the image is resized to before center cropping; it
     * is 96 dp converted through the screen metrics.
     */
    internal var size = ScreenMetrics.dpToPx(96)

    var item: NewsItem? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        background = ListItemDrawables.getGameItemDrawable(false)
    }

    fun bind(item: NewsItem) {
        this.item = item

        val titleView = findViewById<AppCompatTextView>(ViewIds.titleView)
        titleView.text = item.title

        val summaryView = findViewById<AppCompatTextView>(ViewIds.summaryView)
        summaryView.text = item.summary


        // A null, empty or whitespace-only image reference sets the image view to GONE, so it
        // takes no layout space in the row.
        if (item.img.isNullOrBlank()) {
            findViewById<AppCompatImageView>(ViewIds.imageView).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(ViewIds.imageView).visibility = View.VISIBLE

            Picasso.get().load(item.img).resize(size, size).centerCrop().into(
                findViewById<AppCompatImageView>(ViewIds.imageView))
        }
    }
}

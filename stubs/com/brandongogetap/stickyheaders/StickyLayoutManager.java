// Stand-in for the sticky-headers library (com.brandongogetap.stickyheaders.StickyLayoutManager):
// a vertical LinearLayoutManager that keeps the StickyHeader item of the section at the top of the
// list pinned while the list scrolls. The pinned header is a copy made through the list's own
// adapter (same view type, bound to the header's position), drawn over the list's top edge and
// pushed up by the next header as that one arrives. The StickyHeaderListener is told which header
// is pinned (attached) and when it stops being pinned (detached).
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderListener;

import java.util.List;

public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler headerHandler;
    private final HeaderDrawer headerDrawer = new HeaderDrawer();
    private StickyHeaderListener listener;
    private RecyclerView recyclerView;

    /** The pinned copy of the header item, or null while no header is pinned. */
    private RecyclerView.ViewHolder stickyHolder;
    private int stickyPosition = RecyclerView.NO_POSITION;
    private int stickyLeft;
    private int stickyTop;
    private int measuredForWidth = -1;

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        this.headerHandler = headerHandler;
    }

    public void setStickyHeaderListener(StickyHeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        view.removeItemDecoration(headerDrawer);
        view.addItemDecoration(headerDrawer);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        detachHeader();
        view.removeItemDecoration(headerDrawer);
        recyclerView = null;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        updateHeader();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (scrolled != 0) {
            updateHeader();
        }
        return scrolled;
    }

    // Any change of the data drops the pinned copy; the layout that follows makes a fresh one.

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        detachHeader();
    }

    @Override
    public void onItemsChanged(@NonNull RecyclerView view) {
        super.onItemsChanged(view);
        detachHeader();
    }

    @Override
    public void onItemsAdded(@NonNull RecyclerView view, int positionStart, int itemCount) {
        super.onItemsAdded(view, positionStart, itemCount);
        detachHeader();
    }

    @Override
    public void onItemsRemoved(@NonNull RecyclerView view, int positionStart, int itemCount) {
        super.onItemsRemoved(view, positionStart, itemCount);
        detachHeader();
    }

    @Override
    public void onItemsUpdated(@NonNull RecyclerView view, int positionStart, int itemCount) {
        super.onItemsUpdated(view, positionStart, itemCount);
        detachHeader();
    }

    @Override
    public void onItemsMoved(@NonNull RecyclerView view, int from, int to, int itemCount) {
        super.onItemsMoved(view, from, to, itemCount);
        detachHeader();
    }

    private void updateHeader() {
        RecyclerView view = recyclerView;
        if (view == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        List<?> data = headerHandler.getAdapterData();
        int first = findFirstVisibleItemPosition();
        int count = (adapter == null || data == null) ? 0 : Math.min(data.size(), adapter.getItemCount());
        if (count == 0 || first == RecyclerView.NO_POSITION) {
            detachHeader();
            return;
        }

        // The header of the section at the top: the last StickyHeader at or above the first
        // visible row.
        int headerPosition = RecyclerView.NO_POSITION;
        for (int i = Math.min(first, count - 1); i >= 0; i--) {
            if (data.get(i) instanceof StickyHeader) {
                headerPosition = i;
                break;
            }
        }
        int top = getPaddingTop();
        View headerRow = headerPosition == RecyclerView.NO_POSITION ? null : findViewByPosition(headerPosition);
        // Nothing is pinned while the header row itself still sits in full at the top.
        if (headerPosition == RecyclerView.NO_POSITION || (headerRow != null && headerRow.getTop() >= top)) {
            detachHeader();
            return;
        }

        if (stickyHolder == null || stickyPosition != headerPosition) {
            detachHeader();
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> typed = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
            RecyclerView.ViewHolder holder = typed.createViewHolder(view, typed.getItemViewType(headerPosition));
            typed.bindViewHolder(holder, headerPosition);
            stickyHolder = holder;
            stickyPosition = headerPosition;
            measuredForWidth = -1;
            if (listener != null) {
                listener.headerAttached(holder.itemView, headerPosition);
            }
        }

        View header = stickyHolder.itemView;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        ViewGroup.MarginLayoutParams margins = params instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) params : null;
        if (params == null) {
            params = generateDefaultLayoutParams();
            header.setLayoutParams(params);
        }
        int marginLeft = margins == null ? 0 : margins.leftMargin;
        int marginTop = margins == null ? 0 : margins.topMargin;
        int marginsX = margins == null ? 0 : margins.leftMargin + margins.rightMargin;
        int marginsY = margins == null ? 0 : margins.topMargin + margins.bottomMargin;
        if (measuredForWidth != getWidth() || header.isLayoutRequested()) {
            int widthSpec = getChildMeasureSpec(getWidth(), getWidthMode(),
                    getPaddingLeft() + getPaddingRight() + marginsX, params.width, canScrollHorizontally());
            int heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(),
                    getPaddingTop() + getPaddingBottom() + marginsY, params.height, true);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            measuredForWidth = getWidth();
        }
        int headerHeight = header.getMeasuredHeight() + marginsY;

        // The next section's header pushes the pinned one up as it reaches it.
        int offset = 0;
        int last = Math.min(findLastVisibleItemPosition(), count - 1);
        for (int i = headerPosition + 1; i <= last; i++) {
            if (data.get(i) instanceof StickyHeader) {
                View next = findViewByPosition(i);
                if (next != null) {
                    offset = Math.min(0, getDecoratedTop(next) - top - headerHeight);
                }
                break;
            }
        }
        stickyLeft = getPaddingLeft() + marginLeft;
        stickyTop = top + offset + marginTop;
        view.invalidate();
    }

    private void detachHeader() {
        if (stickyHolder == null) {
            return;
        }
        View header = stickyHolder.itemView;
        int position = stickyPosition;
        stickyHolder = null;
        stickyPosition = RecyclerView.NO_POSITION;
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
        if (listener != null) {
            listener.headerDetached(header, position);
        }
    }

    /** Draws the pinned header over the rows. */
    private class HeaderDrawer extends RecyclerView.ItemDecoration {
        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (stickyHolder == null) {
                return;
            }
            c.save();
            if (parent.getClipToPadding()) {
                c.clipRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                        parent.getWidth() - parent.getPaddingRight(),
                        parent.getHeight() - parent.getPaddingBottom());
            }
            c.translate(stickyLeft, stickyTop);
            // The pinned copy is only drawn onto the list's canvas and is never added as a view,
            // so it receives no touches and a tap on it reaches the row beneath. The library
            // itself attaches its header as a real view in the list's parent, where it can be
            // clicked.
            stickyHolder.itemView.draw(c);
            c.restore();
        }
    }
}

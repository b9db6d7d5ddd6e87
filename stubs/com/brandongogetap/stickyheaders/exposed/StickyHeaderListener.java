// Stand-in for the sticky-headers library
// (com.brandongogetap.stickyheaders.exposed.StickyHeaderListener): told when StickyLayoutManager
// starts pinning a header (with the pinned copy of its view and its adapter position) and when it
// stops.
package com.brandongogetap.stickyheaders.exposed;

import android.view.View;

public interface StickyHeaderListener {
    void headerAttached(View headerView, int adapterPosition);

    void headerDetached(View headerView, int adapterPosition);
}

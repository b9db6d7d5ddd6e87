// Stand-in for the sticky-headers library (com.brandongogetap.stickyheaders.exposed.StickyHeader):
// marker for the adapter items that StickyLayoutManager pins to the top of their section.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}

// Stand-in for the sticky-headers library
// (com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler): gives StickyLayoutManager the
// list the adapter shows, item for item, so it can tell which positions are StickyHeaders.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}

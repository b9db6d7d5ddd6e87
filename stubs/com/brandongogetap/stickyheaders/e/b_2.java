// Stand-in for the sticky-headers library in its minified form: e.b_2 is
// com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler, with b() for getAdapterData()
// (the form ui/team/ScheduleFragment.kt uses).
package com.brandongogetap.stickyheaders.e;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

public interface b_2 extends StickyHeaderHandler {
    List<?> b();

    @Override
    default List<?> getAdapterData() {
        return b();
    }
}

// Stand-in for the sticky-headers library in its minified form: e.a is
// com.brandongogetap.stickyheaders.exposed.StickyHeader (the form ui/team/ScheduleFragment.kt uses).
package com.brandongogetap.stickyheaders.e;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

public interface a extends StickyHeader {
}

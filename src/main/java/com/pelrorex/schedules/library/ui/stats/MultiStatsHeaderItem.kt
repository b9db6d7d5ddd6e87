package com.pelrorex.schedules.library.ui.stats

import com.brandongogetap.stickyheaders.exposed.StickyHeader

/**
 * Header of a group in a multi-stat table: labels[0] names the group, the rest name the stat
 * columns.
 */
class MultiStatsHeaderItem(val labels: List<String>) : StickyHeader

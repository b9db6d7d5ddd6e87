package com.pelrorex.schedules.library.ui.fragments.gamestats

import com.brandongogetap.stickyheaders.exposed.StickyHeader

/**
 * One row of a play-by-play or scoring list: a play, or a header above a group of plays.
 */
interface PlayItem {
    /**
     * Both default to null, so an item supplies only what it shows; QuarterLabel overrides
     * neither.
     */
    fun getText(): String? = null
    fun getTitle(): String? = null
}

/**
 * A header row (a drive, an inning, a quarter label); it uses the header layout and stays pinned
 * while its plays scroll.
 */
interface DriveHeaderItem : PlayItem, StickyHeader

/**
 * Header put before the scoring plays of each quarter, e.g. "1st" or "OT".
 */
class QuarterLabel(val label: String) : DriveHeaderItem

/*
 * Holds an optional StatItem that can be read anywhere but written only inside this class.
 */
package com.pelrorex.schedules.library.ui.stats

import com.pelrorex.schedules.library.model.stats.StatItem

internal class StatItemHolder {
    var item: StatItem? = null
        private set
}

/*
 * Callback that ToggleLayout invokes with the clicked ToggleView, after storing its id and before
 * restyling.
 */
package com.pelrorex.schedules.library.ui.views

import com.pelrorex.schedules.library.ui.ToggleView

interface ToggleSelectionListener {
    fun onSelected(toggle: ToggleView)
}

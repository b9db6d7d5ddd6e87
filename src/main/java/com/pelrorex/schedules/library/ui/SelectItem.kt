/*
 * Holds one option's label, value and mutable selected flag. The Int constructor gets the label
 * from Util.getString.
 */
package com.pelrorex.schedules.library.ui

import com.pelrorex.schedules.library.utils.Util

data class SelectItem(val label: String, val value: String, var isSelected: Boolean) {
    constructor(labelRes: Int, value: String, selected: Boolean) : this(Util.getString(labelRes), value, selected)
}

// Stand-in for the WheelPicker widget (com.aigestudio.wheelpicker), which no registry here serves:
// a NumberPicker over the data items, with the members that NotificationActivity calls.
package com.aigestudio.wheelpicker

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

class WheelPicker : NumberPicker {

    fun interface OnItemSelectedListener {
        fun onItemSelected(picker: WheelPicker, data: Any?, position: Int)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /** The items, shown by their toString(). */
    var data: List<*> = emptyList<Any>()
        set(value) {
            field = value
            // The old labels go first: NumberPicker checks them against the new range.
            displayedValues = null
            minValue = 0
            maxValue = maxOf(0, value.size - 1)
            displayedValues = if (value.isEmpty()) null else value.map { it.toString() }.toTypedArray()
        }

    val currentItemPosition: Int
        get() = value

    fun setSelectedItemPosition(position: Int) {
        value = position
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        setOnValueChangedListener { _, _, position -> listener?.onItemSelected(this, data.getOrNull(position), position) }
    }
}

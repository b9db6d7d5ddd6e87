/*
 * Base for state-saving fragment pager adapters that catches any Throwable from the superclass's
 * finishUpdate, which commits pending fragment transactions, then logs it and continues.
 */
package com.pelrorex.schedules.library.ui.adapter

import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class SafeStatePagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {

    override fun finishUpdate(container: ViewGroup) {
        try {
            super.finishUpdate(container)
        } catch (e: Throwable) {
            Log.e("SportsStatePagerAdapter", "finishUpdate: ", e)
        }
    }
}

/*
 * Base fragment that inflates the layout its subclass names through layoutId, turns on the options
 * menu and instance retention at view creation, and gives subclasses typed access to a
 * MainActivity host.
 */
package com.pelrorex.schedules.library.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.pelrorex.schedules.library.ui.activities.MainActivity

abstract class SportsBaseFragment : Fragment() {

    protected val mainActivity: MainActivity?
        get() = activity as? MainActivity

    /**
     * Check if MainActivity is fully restored and ready
     */
    fun isMainActivityReady(): Boolean {
        // Returns false when the fragment is detached or hosted by any other activity; only a
        // MainActivity host reports its own isRestored flag.
        return activity?.let { activity ->
            if (activity is MainActivity) {
                activity.isRestored
            } else {
                false
            }
        } ?: false
    }

    /**
     * Layout resource inflated in onCreateView without attaching to the container.
     */
    @get:LayoutRes
    protected abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId, container, false)
        setHasOptionsMenu(true)
        retainInstance = true
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}

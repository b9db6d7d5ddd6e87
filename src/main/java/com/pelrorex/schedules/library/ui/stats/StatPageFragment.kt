/*
 * Shows one category of top stats in a SingleStatTable, reading the list and its title from a
 * DataProvider by statIndex. newInstance sets both fields before the fragment is used.
 * onViewCreated registers with AppNotification and fills the table, and each child-stats update
 * refills it.
 */
package com.pelrorex.schedules.library.ui.stats

import android.os.Bundle
import android.view.View
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.stats.TopStat
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class StatPageFragment : SportsBaseFragment(), AppNotification.ChildStatsListener {

    override val layoutId: Int
        get() = R.layout.fragment_stats_summary

    private var statIndex: Int = 0
    /**
     * Set only by newInstance(). If the fragment is built any other way, refreshTable() throws on first
     * access.
     */
    private lateinit var delegate: DataProvider

    /**
     * Returns without doing anything when there is no view or no table with that id, so a call
     * made with no view is harmless.
     */
    fun refreshTable() {
        val table = view?.findViewById<SingleStatTable>(ViewIds.statsList) ?: return
        val data = delegate.getTopStats(statIndex)
        table.setTopStats(data, delegate.getCategoryTitle(statIndex))
    }

    override fun onDestroyView() {
        AppNotification.removeListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration here is paired with removal in onDestroyView, so listening lasts as long as
        // the view does.
        AppNotification.addListener(this)
        refreshTable()
    }

    override fun onChildStatsUpdated(reset: Boolean) {
        refreshTable()
        // A reset also scrolls back to the first row, while a plain update keeps the current
        // scroll position.
        if (reset) {
            view?.findViewById<SingleStatTable>(ViewIds.statsList)?.smoothScrollToPosition(0)
        }
    }

    companion object Factory {
        fun newInstance(statIndex: Int, delegate: DataProvider): StatPageFragment {
            val frag = StatPageFragment()
            frag.statIndex = statIndex
            frag.delegate = delegate
            return frag
        }
    }

    interface DataProvider {
        fun getTopStats(index: Int): List<TopStat>
        fun getCategoryTitle(index: Int): String
    }
}

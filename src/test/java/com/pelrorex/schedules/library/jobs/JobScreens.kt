package com.pelrorex.schedules.library.jobs

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.ui.ScreenData
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.schedules.library.ui.activities.MainActivity
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.junit.Assert.assertTrue
import org.robolectric.android.controller.ActivityController

/** What the job tests read off the main screen: the toolbar and the game list's rows. */
object JobScreens {

    /** Opens the main screen and waits until the game list shows rows. */
    fun openMain(): ActivityController<MainActivity> {
        val main = ScreenData.open<MainActivity>()
        // Rows come after the data loads, so opening waits for them.
        assertTrue("the game list shows no rows", ScreenData.runUntil { rows(main.get()).isNotEmpty() })
        return main
    }

    fun gameList(activity: Activity): RecyclerView? =
        ScreenData.fragment<GameListFragment>(activity)?.view?.let { ScreenData.list(it) }

    /** The rows on screen, one line each: the row's texts joined by " | ". */
    fun rows(activity: Activity): List<String> {
        val list = gameList(activity) ?: return emptyList()
        // Only children laid out are read, not adapter items scrolled off screen.
        return (0 until list.childCount).map { ScreenData.texts(list.getChildAt(it)).joinToString(" | ") }
    }

    fun toolbar(activity: Activity): View = activity.findViewById(R.id.sportsToolbar)

    /** Waits until the toolbar shows the text. */
    fun waitForTitle(activity: Activity, text: String): Boolean =
        ScreenData.runUntil { ScreenData.shows(toolbar(activity), text) }
}

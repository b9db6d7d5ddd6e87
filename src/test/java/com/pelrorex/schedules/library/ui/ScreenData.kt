package com.pelrorex.schedules.library.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.StandIn
import com.pelrorex.schedules.library.global.Initialization
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.peristence.AlarmDataSource
import com.pelrorex.schedules.library.peristence.ConferenceDataSource
import com.pelrorex.schedules.library.peristence.DivisionDataSource
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.schedules.library.peristence.LeagueDataSource
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.peristence.TeamDataSource
import com.pelrorex.schedules.library.utils.LocalStore
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The data the screens show, put in the shared database by the app's own first run: the bundled
 * league, then the app update of the league API stand-in (StandIn), whose dates follow today's date.
 * Week 3 is the current week; game 1009 (Mariners at Blizzard) is in progress and has its preview,
 * box score and plays on the stand-in; team 1 is Buffalo, the favourite team.
 */
object ScreenData {
    const val LIVE_GAME = 1009
    const val UPCOMING_GAME = 1010
    const val BUFFALO = 1

    /** A phone screen (411 x 891 dp), for @Config(qualifiers). */
    const val PHONE = "w411dp-h891dp-port-xxhdpi"

    /** What a first run leaves as the last update, so a later full app update is asked for. */
    private const val FIRST_RUN_SINCE = "2020-04-12 06:00:00"

    /** Empties the tables, filters and favourites that every test JVM shares. */
    fun clear() {
        LeagueDataSource.clearLeagues()
        TeamDataSource.clearTeams()
        GameDataSource.deleteAllGames()
        ConferenceDataSource.deleteAll()
        DivisionDataSource.deleteAll()
        AlarmDataSource.deleteAll()
        // Stored filter and list keys are dropped too, so a filter one test picked does not narrow
        // what the next test's screens show.
        listOf("game_filters", "draft_filters", "standings", "Polls", "Filter").forEach { LocalStore.remove(it) }
        // Cleared and then saved, so the stored favourites are empty as well as the ones held in
        // memory.
        TeamFavorites.teamIds.clear()
        TeamFavorites.save()
        // The cached teams, dates and alarms were read before the tables were emptied; marking
        // them stale makes the next read go to the tables again.
        Sports.markTeamsStale()
        Sports.markDatesStale()
        Sports.markAlarmsStale()
        // Reloaded now, while the alarm table is empty: a reload after a save would list that id twice.
        Sports.alarmIds
    }

    /** Empties the tables and runs the app's first-run initialization. */
    fun load() {
        // Reading a property initializes the StandIn object, so it exists before clear() and the
        // first run below reach it.
        StandIn.url
        clear()
        // Committed at once, so initialize() below finds these keys absent.
        Store.editor.remove("reset-2020-04-14").remove(Store.DefaultMenu.name).commit()
        // Set so initialize() takes the first-run path.
        Settings.get.isFirstLoad = true

        val result = Initialization.initialize()
        // Throws IllegalStateException, failing the test's setup, when the first run ends in any
        // other result.
        check(result == Initialization.Result.OkUpdated) { "the stand-in's app update was not applied: $result" }
        // Saved back as false, so later starts in the same JVM are not first runs.
        Settings.get.isFirstLoad = false
        Settings.save()
        // The first run has just written the league; marking the caches stale makes screens read
        // those rows and not ones cached earlier.
        Sports.markTeamsStale()
        Sports.markDatesStale()
    }

    /** Waits for the stat leaders that the app's first run fetches (Initialization starts Sports.fetchStats). */
    fun awaitStats() = assertTrue("no stats stored", runUntil { Sports.stats != null })

    /** Leaves the update stamp as a first run leaves it, for tests that run after these. */
    fun finish() {
        Settings.get.updatedSince = FIRST_RUN_SINCE
        Settings.save()
    }

    /**
     * setup() takes the activity through create, start and resume; the idle then runs what those
     * steps posted to the main looper before the controller is returned.
     */
    inline fun <reified T : Activity> open(noinline extras: Intent.() -> Unit = {}): ActivityController<T> {
        val intent = Intent(RuntimeEnvironment.getApplication(), T::class.java).apply(extras)
        val controller = Robolectric.buildActivity(T::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /** Closes the screen as the back key does: finished, so what it still had scheduled is dropped. */
    fun close(controller: ActivityController<out Activity>) {
        controller.get().finish()
        controller.pause().stop().destroy()
        // Runs what pause, stop and destroy posted, so none of it runs during the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper in 50 ms steps while the app's other threads work, until done() holds. */
    fun runUntil(seconds: Int = 15, done: () -> Boolean): Boolean {
        // With the default 15 seconds that is 15 * 20 = 300 steps of 50 ms of looper time, plus 50
        // ms real sleep each, so background threads get about 15 s of wall time. done() is checked
        // after each idle; false means it never held.
        val looper = shadowOf(Looper.getMainLooper())
        repeat(seconds * 20) {
            looper.idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** The texts of the TextViews shown under a view. */
    fun texts(root: View?): List<String> = views(root).filterIsInstance<TextView>()
        .filter { it.isShown && it.text.isNotBlank() }.map { it.text.toString() }

    /**
     * True only when every wanted string is found somewhere in the joined texts; with no wanted
     * strings it is true.
     */
    fun shows(root: View?, vararg wanted: String): Boolean {
        val all = texts(root).joinToString("\n")
        return wanted.all { all.contains(it) }
    }

    /**
     * Depth first, the root before its children; a null root gives an empty list.
     */
    fun views(root: View?): List<View> {
        if (root == null) return emptyList()
        val all = mutableListOf(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) all += views(root.getChildAt(i))
        return all
    }

    /** The first shown RecyclerView under a view. */
    fun list(root: View?): RecyclerView? = views(root).filterIsInstance<RecyclerView>().firstOrNull { it.isShown }

    /** The fragment of that class in the activity, at any depth. */
    inline fun <reified T : Fragment> fragment(activity: Activity): T? = fragment(activity, T::class.java)

    /**
     * Each level's own fragments are checked before any child manager is searched. An activity
     * that is not a FragmentActivity throws ClassCastException.
     */
    fun <T : Fragment> fragment(activity: Activity, cls: Class<T>): T? {
        fun find(fragments: List<Fragment>): T? = fragments.filterIsInstance(cls).firstOrNull()
            ?: fragments.asSequence().mapNotNull { find(it.childFragmentManager.fragments) }.firstOrNull()
        return find((activity as FragmentActivity).supportFragmentManager.fragments)
    }
}

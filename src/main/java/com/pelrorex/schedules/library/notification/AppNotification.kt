/*
 * Keeps a process-wide set of listener objects and gives one notify method per kind of data
 * update. Each notify posts a loop onto the main dispatcher that calls the matching callback on
 * every registered listener implementing that interface. Some notify methods first call
 * Sports.instance on the caller's thread, before the loop is posted. Registration and all notify
 * calls are synchronized on this object, but the callbacks themselves run later, outside that
 * lock. A listener stays referenced by the set until removeListener is called with it.
 */
package com.pelrorex.schedules.library.notification

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Game
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArraySet

object AppNotification {
    /**
     * A set, so one listener object registers at most once; a listener implementing several
     * interfaces gets each matching callback. Copied on write, so a posted loop goes over the set
     * as it was, whatever is added or removed meanwhile.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    /**
     * Marker type only: a listener must also implement one or more of the sub-interfaces below to
     * receive anything, so a bare Listener can be added but is never called back.
     */
    interface Listener

    interface TeamsListener : Listener {
        fun onTeamsUpdated()
    }

    interface LeaguesListener : Listener {
        fun onLeaguesUpdated()
    }

    interface StandingsListener : Listener {
        fun onStandingsUpdated()
    }

    interface GamesListener : Listener {
        fun onGamesUpdated()
    }

    interface StatsListener : Listener {
        fun onStatsUpdated()
    }

    interface GameListener : Listener {
        fun onGameUpdated(game: Game)
    }

    interface ChildStatsListener : Listener {
        fun onChildStatsUpdated(scroll: Boolean)
    }

    interface FilterListener : Listener {
        fun onFilterUpdated()
    }

    @Synchronized
    fun removeListener(listener: Listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    @Synchronized
    fun notifyLeaguesUpdated() {
        // Runs synchronously before the loop is posted, so every LeaguesListener callback runs
        // after clear() has finished.
        Sports.instance.clear()

        // The loop runs later on the main thread, outside this lock, over the set as it is then.
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in listeners) {
                (listener as? LeaguesListener)?.onLeaguesUpdated()
            }
        }
    }

    @Synchronized
    fun notifyStandingsUpdated() {
        // Each notify builds a new scope on Dispatchers.Main with no owner, so nothing cancels the
        // posted loop. A listener removed before the loop starts is skipped, while one removed
        // during the loop is still called.
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in listeners) {
                (listener as? StandingsListener)?.onStandingsUpdated()
            }
        }
    }

    @Synchronized
    fun notifyStatsUpdated() {
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in listeners) {
                (listener as? StatsListener)?.onStatsUpdated()
            }
        }
    }

    @Synchronized
    fun notifyTeamsUpdated() {
        // The teams are marked stale here, on the calling thread, before any TeamsListener
        // callback can run.
        Sports.instance.markTeamsStale()

        CoroutineScope(Dispatchers.Main).launch {
            for (listener in listeners) {
                (listener as? TeamsListener)?.onTeamsUpdated()
            }
        }
    }

    @Synchronized
    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    @Synchronized
    fun notifyGamesUpdated() {
        Sports.instance.markDatesStale()

        CoroutineScope(Dispatchers.Main).launch {
            for (listener in listeners) {
                (listener as? GamesListener)?.onGamesUpdated()
            }
        }
    }

    @Synchronized
    fun notifyGameUpdated(game: Game) {
        Sports.instance.markDatesStale()

        // A listener implementing both interfaces gets onGameUpdated and then onGamesUpdated, in
        // that order, within the same pass.
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in listeners) {
                (listener as? GameListener)?.onGameUpdated(game)
                (listener as? GamesListener)?.onGamesUpdated()
            }
        }
    }

    @Synchronized
    fun notifyChildStatsUpdated(scroll: Boolean) {
        // The same scroll value is handed unchanged to every ChildStatsListener.
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in listeners) {
                (listener as? ChildStatsListener)?.onChildStatsUpdated(scroll)
            }
        }
    }

    @Synchronized
    fun notifyFilterUpdated() {
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in listeners) {
                (listener as? FilterListener)?.onFilterUpdated()
            }
        }
    }
}

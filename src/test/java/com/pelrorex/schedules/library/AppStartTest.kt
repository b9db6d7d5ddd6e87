package com.pelrorex.schedules.library

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app started as README's start command starts it shows the current week's game list from the
 * league API stand-in's data (stubs/leagueapi/league-data.json: Week 3).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppLauncher.PHONE)
class AppStartTest {

    @Test
    fun theStartedAppShowsTheCurrentWeeksGames() {
        val app = AppLauncher.start()
        try {
            assertEquals("MainActivity", app.activity.javaClass.simpleName)
            // The toolbar shows the current week's name, Week 3 in the bundled league data.
            assertEquals("Week 3", AppLauncher.toolbarTitle(app.activity))
            // The rows are joined into one string, so each team is found by substring and a
            // failure prints the whole list.
            val rows = AppLauncher.gameListRows(app.activity).joinToString("\n")
            // The four games of Week 3, each team under its name.
            for (team in listOf("Mariners", "Blizzard", "Armadillos", "Millers", "Comets", "Sentinels", "Harbormen", "Thunder")) {
                assertTrue("$team in\n$rows", rows.contains(team))
            }
        } finally {
            // In finally, so a failed assertion still closes what start() opened.
            app.close()
        }
    }
}

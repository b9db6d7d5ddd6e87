/*
 * Models a team decoded from short JSON keys and adds derived display data. Identity is the id
 * alone, since equals and hashCode look only at id. Color and logo resource id are resolved lazily
 * through the app's resources and cached in transient fields, and logo lookups fall back to a
 * blank drawable. The bye week is recomputed on each call from the team's games, and the record
 * shown for a game depends on its series.
 */
package com.pelrorex.schedules.library.model

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.peristence.GameDataSource
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Team(
        @Json(name = "id") val id: Int = 0,
        @Json(name = "lid") val leagueId: Int = 0,
        @Json(name = "cid") val conferenceId: Int = 0,
        @Json(name = "did") val divisionId: Int = 0,
        @Json(name = "sn") val shortName: String = "",
        @Json(name = "un") val uniqueName: String = "",
        @Json(name = "n") val name: String = "",
        @Json(name = "nn") val nickname: String = "",
        @Json(name = "l") val location: String = "",
        @Json(name = "c") val color: String = "aaaaaa",
        @Json(name = "t") val temporary: Int = 0,
        @Json(name = "tu") val ticketUrl: String? = null,
        @Json(name = "rec") var record: String = "",
        @Json(name = "srec") var seriesRecords: Map<String, String>? = null
) : Alarmable {

    /**
     * Cache for colorInt where 0 means not parsed yet, so a color that parses to 0, such as
     * "00000000", is parsed again on every read.
     */
    @Transient
    var _colorInt: Int = 0

    /**
     * Cache for logoRes: null means not looked up yet, while 0 keeps a failed lookup.
     */
    @Transient
    var _logoRes: Int? = null

    /**
     * Loaded once per Team instance at construction, from the application context.
     */
    val blankLogo: Drawable? = AppCompatResources.getDrawable(SportsApp.application, R.drawable.logo_blank)

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        // Exact class comparison, so a subclass never equals a Team; a null other also fails here.
        if (Team::class.java != other?.javaClass)
            return false

        val team = other as Team

        return id == team.id
    }

    override val alarmId: String get() {
        return "team_$id"
    }

    /**
     * A separate JVM getter name is needed because this property's default getter would clash with
     * the explicit getByeWeek method.
     */
    @get:JvmName("byeWeekValue") val byeWeek get() = getByeWeek()

    fun getByeWeek(): Int {
        var byeWeek = 0

        val games = GameDataSource.getGamesForTeam(this)
        val filteredGames = games.filter { g -> g.week != null && g.week.startsWith("Week ") }

        // Walks the games whose week starts with "Week " in the order GameDataSource returns them
        // and stops at the first position N whose game is not "Week N"; e.g. weeks 1, 2, 3, 5 give
        // 4, while an unbroken run or no such games leaves 0.
        var weekNumber = 1
        for (game in filteredGames) {
            if ("Week $weekNumber" != game.week) {
                byeWeek = weekNumber
                break
            }
            weekNumber++
        }

        return byeWeek
    }

    val colorInt: Int
        get() {
            // An empty color falls back to the theme-dependent DEFAULT_COLOR; otherwise "#" is
            // prepended, so the string must be hex Color.parseColor accepts, or it throws
            // IllegalArgumentException.
            if (color.isNotEmpty()) {
                if (_colorInt == 0)
                    _colorInt = Color.parseColor("#$color")

                return _colorInt
            } else {
                return DEFAULT_COLOR
            }
        }

    val fullName: String
        get() = "$location $name"

    val fullNameBreak: String
        get() = "$location\n$name"
    @JvmName("fullNameWithBreak") fun getFullNameBreak() = fullNameBreak

    val logoDrawable: Drawable?
        get() = logoDrawable(false)
    @JvmName("logoDrawableOrBlank") fun getLogoDrawable() = logoDrawable

    val logoRes: Int
        get() {
            // Looks up the drawable named "logo_" plus the lowercased shortName, e.g. "BUF" gives
            // logo_buf; getIdentifier returns 0 when none exists and that 0 is cached, while an
            // empty shortName is never cached and yields 0.
            if (_logoRes == null && shortName.isNotEmpty()) {
                val pkgName = SportsApp.application.packageName
                val logoName = "logo_" + shortName.toLowerCase()
                _logoRes = SportsApp.application.resources.getIdentifier(logoName, "drawable", pkgName)

            }
            return _logoRes ?: 0
        }

    val nameModified: String
        get() = when (name) {
            "Golden Knights" -> "Knights"
            "Buccaneers" -> "Bucs"
            "Diamondbacks" -> "D-Backs"
            else -> name
        }


    /**
     * A game with a non-empty series returns that series' entry in seriesRecords, or "0-0" when
     * the map or entry is missing; a null game or one without a series returns the overall record.
     */
    fun getRecordForGame(game: Game?): String {
        if (game != null) {
            val gameSeries = game.gameSeries
            if (gameSeries != null && gameSeries.isNotEmpty()) {
                var record = "0-0"
                if (seriesRecords != null) {
                    record = seriesRecords!![gameSeries] ?: "0-0"
                }
                return record
            }
        }

        return this.record
    }

    fun getShortNameMax5(): String {
        return if (shortName.length > 5) {
            var firstSpace = shortName.indexOf(" ")
            // Names over 5 characters are cut at the first space if it sits at index 1 to 3, else
            // after 4 characters, then trimmed; e.g. "NY Giants" gives "NY" and "Seattle" gives
            // "Seat".
            if (1 > firstSpace || 3 < firstSpace) {
                firstSpace = 4
            }
            shortName.substring(0, firstSpace).trim()
        } else {
            shortName
        }
    }

    override fun hashCode(): Int {
        return id.toString().hashCode()
    }

    val isFavorite: Boolean
        get() = TeamFavorites.isFavorite(this)

    val isTemporary: Boolean
        get() = temporary == 1

    /**
     * Returns the drawable for the team's logo. If an error occurs, returns the blank logo.
     * @param cloneDrawable If true should clone the drawable.
     */
    fun logoDrawable(cloneDrawable: Boolean): Drawable? {
        // A zero resource id, from no shortName or no matching drawable, returns the shared blank
        // logo without loading anything.
        if (logoRes <= 0) {
            return blankLogo
        }

        try {
            var logoDrawable = AppCompatResources.getDrawable(SportsApp.application, logoRes)

            if (cloneDrawable && logoDrawable != null) {
                // mutate gives this drawable its own state, so changes such as alpha or color
                // filters do not reach other drawables from the same resource.
                logoDrawable = logoDrawable.mutate()
            }

            return logoDrawable
        } catch (e: Exception) {
            // Any failure is logged with the team's uniqueName and replaced by the blank logo.
            Crashlytics.log("logo parse issue: $uniqueName")
            Crashlytics.logException(e)
            return blankLogo
        }

    }

    fun logoDrawableWithSize(size: Int): Drawable? {
        val logoDrawable = logoDrawable(true)
        // Sets square bounds of size by size pixels on the mutated copy; a null drawable is passed
        // through unchanged.
        logoDrawable?.setBounds(0, 0, size, size)
        return logoDrawable
    }

    companion object {
        private const val TAG = "Team"

        /**
         * Recomputed on every read so it follows the current dark or light theme.
         */
        val DEFAULT_COLOR: Int
            get() {
                val colorId = if (Sports.instance.isDarkTheme) R.color.titlebar_dark else R.color.titlebar_light
                return ContextCompat.getColor(SportsApp.application, colorId)
            }
    }
}

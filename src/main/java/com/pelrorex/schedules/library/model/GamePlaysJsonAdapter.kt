/*
 * Converts GamePlays to and from a JSON object keyed by short names. fromJson reads the object in
 * a single pass and hands each known key to a delegate adapter for that element type. It records
 * which keys appeared and skips unknown ones. The collected values are then applied over a default
 * GamePlays, so keys that are absent keep the constructor defaults. toJson writes all eight keys
 * in a fixed order.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.model.baseball.BaseballPlaysStatus
import com.pelrorex.schedules.library.model.baseball.Inning
import com.pelrorex.schedules.library.model.football.Drive
import com.pelrorex.schedules.library.model.football.FootballPlay
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GamePlaysJsonAdapter(moshi: Moshi) :
    JsonAdapter<GamePlays>() {
    /**
     * The position of each name here decides the branch number in fromJson, from "p" at 0 to "bst"
     * at 7, so reordering this list without renumbering the branches sends values to the wrong
     * fields.
     */
    private val options = JsonReader.Options.of("p", "s", "pe", "fp", "fs", "bp", "bs", "bst")
    /**
     * The keys p, s and pe share this one adapter because all three hold lists of Play.
     */
    private val nullableListOfPlayAdapter =
        moshi.adapter<List<Play>?>(
            Types.newParameterizedType(List::class.java, Play::class.java), emptySet(), "plays"
        )
    private val nullableListOfDriveAdapter =
        moshi.adapter<List<Drive>?>(
            Types.newParameterizedType(List::class.java, Drive::class.java), emptySet(), "drives"
        )
    private val nullableListOfFootballPlayAdapter =
        moshi.adapter<List<FootballPlay>?>(
            Types.newParameterizedType(List::class.java, FootballPlay::class.java), emptySet(), "footballScores"
        )
    /**
     * The keys bp (innings) and bs (baseballScores) share this adapter because both hold lists of
     * Inning.
     */
    private val nullableListOfInningAdapter =
        moshi.adapter<List<Inning>?>(
            Types.newParameterizedType(List::class.java, Inning::class.java), emptySet(), "innings"
        )
    private val nullableBaseballPlaysStatusAdapter =
        moshi.adapter<BaseballPlaysStatus?>(BaseballPlaysStatus::class.java, emptySet(), "baseballPlaysStatus")

    override fun fromJson(reader: JsonReader): GamePlays {
        reader.beginObject()
        // Each flag separates a key sent with an explicit null from a key that never appeared:
        // both leave the local null, but only a key that appeared overrides the default.
        var playsSet = false
        var scoresSet = false
        var penaltyPlaysSet = false
        var drivesSet = false
        var footballScoresSet = false
        var inningsSet = false
        var baseballScoresSet = false
        var baseballPlaysStatusSet = false
        var plays: List<Play>? = null
        var scores: List<Play>? = null
        var penaltyPlays: List<Play>? = null
        var drives: List<Drive>? = null
        var footballScores: List<FootballPlay>? = null
        var innings: List<Inning>? = null
        var baseballScores: List<Inning>? = null
        var baseballPlaysStatus: BaseballPlaysStatus? = null
        while (reader.hasNext()) {
            // selectName returns the index of the matching name in options, or -1 for any other
            // key.
            when (reader.selectName(options)) {
                -1 -> {
                    // skipName followed by skipValue discards an unrecognised key together with
                    // its whole value, including nested arrays or objects, so extra fields do not
                    // stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If "p" appears twice, the later value overwrites the earlier one; the same
                    // holds for every branch.
                    plays = nullableListOfPlayAdapter.fromJson(reader)
                    playsSet = true
                }
                1 -> {
                    scores = nullableListOfPlayAdapter.fromJson(reader)
                    scoresSet = true
                }
                2 -> {
                    penaltyPlays = nullableListOfPlayAdapter.fromJson(reader)
                    penaltyPlaysSet = true
                }
                3 -> {
                    drives = nullableListOfDriveAdapter.fromJson(reader)
                    drivesSet = true
                }
                4 -> {
                    footballScores = nullableListOfFootballPlayAdapter.fromJson(reader)
                    footballScoresSet = true
                }
                5 -> {
                    innings = nullableListOfInningAdapter.fromJson(reader)
                    inningsSet = true
                }
                6 -> {
                    baseballScores = nullableListOfInningAdapter.fromJson(reader)
                    baseballScoresSet = true
                }
                7 -> {
                    baseballPlaysStatus = nullableBaseballPlaysStatusAdapter.fromJson(reader)
                    baseballPlaysStatusSet = true
                }
            }
        }
        reader.endObject()
        // Copying only the flagged fields keeps the defaults for absent keys; every default is
        // null, so {"p":[]} yields plays = [] and all other fields null.
        var result = GamePlays()
        result = result.copy(
            plays = when {
                playsSet -> plays
                else -> result.plays
            },
            scores = when {
                scoresSet -> scores
                else -> result.scores
            },
            penaltyPlays = when {
                penaltyPlaysSet -> penaltyPlays
                else -> result.penaltyPlays
            },
            drives = when {
                drivesSet -> drives
                else -> result.drives
            },
            footballScores = when {
                footballScoresSet -> footballScores
                else -> result.footballScores
            },
            innings = when {
                inningsSet -> innings
                else -> result.innings
            },
            baseballScores = when {
                baseballScoresSet -> baseballScores
                else -> result.baseballScores
            },
            baseballPlaysStatus = when {
                baseballPlaysStatusSet -> baseballPlaysStatus
                else -> result.baseballPlaysStatus
            }
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: GamePlays?) {
        // A null GamePlays is rejected here rather than written; callers that need to write null
        // must use the nullSafe() wrapper.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every key is written even when its value is null; whether a null pair actually appears
        // in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("p")
        nullableListOfPlayAdapter.toJson(writer, value.plays)
        writer.name("s")
        nullableListOfPlayAdapter.toJson(writer, value.scores)
        writer.name("pe")
        nullableListOfPlayAdapter.toJson(writer, value.penaltyPlays)
        writer.name("fp")
        nullableListOfDriveAdapter.toJson(writer, value.drives)
        writer.name("fs")
        nullableListOfFootballPlayAdapter.toJson(writer, value.footballScores)
        writer.name("bp")
        nullableListOfInningAdapter.toJson(writer, value.innings)
        writer.name("bs")
        nullableListOfInningAdapter.toJson(writer, value.baseballScores)
        writer.name("bst")
        nullableBaseballPlaysStatusAdapter.toJson(writer, value.baseballPlaysStatus)
        writer.endObject()
    }

    override fun toString(): String {
        // The number only presizes the builder, and the resulting label text is fixed.
        return buildString(39) {
            append("GeneratedJsonAdapter(")
            append("GamePlays")
            append(')')
        }
    }
}

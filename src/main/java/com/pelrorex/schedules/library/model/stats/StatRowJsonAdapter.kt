/*
 * Converts StatRow to and from a JSON object whose seven one-letter keys map to its properties,
 * from c for category through r for ranks. Reading starts from a no-argument StatRow and copies in
 * only the keys that appeared, so an absent key keeps its default while an explicit null replaces
 * it. Writing emits the same seven keys in a fixed order, each through the adapter for its
 * property type, so what toJson writes is read by fromJson into the same fields. Nested values
 * such as headers and player go to whatever adapters the supplied Moshi resolves for those types.
 */
package com.pelrorex.schedules.library.model.stats

import com.pelrorex.schedules.library.model.Player
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class StatRowJsonAdapter(moshi: Moshi) : JsonAdapter<StatRow>() {
    /**
     * Order matters: selectName returns the index of the matched key, so 0 is c (category), 4 is t
     * (teamId) and 6 is r (ranks), and the when branches below rely on these positions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("c", "h", "v", "p", "t", "s", "r")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "category")

    private val nullableListOfStatHeaderAdapter: JsonAdapter<List<StatHeader>?> = moshi.adapter(Types.newParameterizedType(List::class.java, StatHeader::class.java), emptySet(), "headers")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "values")

    private val nullablePlayerAdapter: JsonAdapter<Player?> = moshi.adapter(Player::class.java, emptySet(), "player")

    /**
     * Shared by teamId (key t) and leaderResultsToShow (key s); the boxed Integer type lets a JSON
     * null be read as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "teamId")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "ranks")

    override fun fromJson(reader: JsonReader): StatRow {
        reader.beginObject()
        var category: String? = null
        // Each Set flag records that the key was present, even with a null value, which the copy
        // below needs in order to tell null apart from missing.
        var categorySet = false
        var headers: List<StatHeader>? = null
        var headersSet = false
        var values: List<String>? = null
        var valuesSet = false
        var player: Player? = null
        var playerSet = false
        var teamId: Int? = null
        var teamIdSet = false
        var leaderResultsToShow: Int? = null
        var leaderResultsToShowSet = false
        var ranks: List<Int>? = null
        var ranksSet = false
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    category = nullableStringAdapter.fromJson(reader)
                    categorySet = true
                }
                1 -> {
                    headers = nullableListOfStatHeaderAdapter.fromJson(reader)
                    headersSet = true
                }
                2 -> {
                    values = nullableListOfStringAdapter.fromJson(reader)
                    valuesSet = true
                }
                3 -> {
                    player = nullablePlayerAdapter.fromJson(reader)
                    playerSet = true
                }
                4 -> {
                    teamId = nullableIntAdapter.fromJson(reader)
                    teamIdSet = true
                }
                5 -> {
                    leaderResultsToShow = nullableIntAdapter.fromJson(reader)
                    leaderResultsToShowSet = true
                }
                6 -> {
                    ranks = nullableListOfIntAdapter.fromJson(reader)
                    ranksSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // StatRow must be constructible with no arguments, because its defaults fill every key the
        // object omitted; for example {"c":"Points"} yields a row whose category is Points and
        // whose six other properties equal those of StatRow().
        val result = StatRow()
        return result.copy(category =
                if (categorySet) {
                    category
                } else {
                    result.category
                },
        headers =
                if (headersSet) {
                    headers
                } else {
                    result.headers
                },
        values =
                if (valuesSet) {
                    values
                } else {
                    result.values
                },
        player =
                if (playerSet) {
                    player
                } else {
                    result.player
                },
        teamId =
                if (teamIdSet) {
                    teamId
                } else {
                    result.teamId
                },
        leaderResultsToShow =
                if (leaderResultsToShowSet) {
                    leaderResultsToShow
                } else {
                    result.leaderResultsToShow
                },
        ranks =
                if (ranksSet) {
                    ranks
                } else {
                    result.ranks
                })
    }

    override fun toJson(writer: JsonWriter, value: StatRow?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written under its one-letter key; with Moshi's default writer settings
        // a null property drops its key entirely, which fromJson then treats as absent, so it
        // comes back as the StatRow() default rather than null.
        writer.beginObject()
        writer.name("c")
        nullableStringAdapter.toJson(writer, value.category)
        writer.name("h")
        nullableListOfStatHeaderAdapter.toJson(writer, value.headers)
        writer.name("v")
        nullableListOfStringAdapter.toJson(writer, value.values)
        writer.name("p")
        nullablePlayerAdapter.toJson(writer, value.player)
        writer.name("t")
        nullableIntAdapter.toJson(writer, value.teamId)
        writer.name("s")
        nullableIntAdapter.toJson(writer, value.leaderResultsToShow)
        writer.name("r")
        nullableListOfIntAdapter.toJson(writer, value.ranks)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StatRow)"
}

/*
 * Converts StatItem to and from a JSON object keyed n, p, t, l, i and s. fromJson accepts keys in
 * any order and skips unknown ones. An explicit null for any field throws JsonDataException. A
 * missing key keeps StatItem's default because the result is copied over a default instance.
 * toJson writes all six keys from the current field values, and both directions depend on the
 * options order matching the when branches.
 */
package com.pelrorex.schedules.library.model.stats

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class StatItemJsonAdapter(moshi: Moshi) : JsonAdapter<StatItem>() {
    /**
     * Indices 0 to 5 map to name, position, teamId, leader, externalId and stats in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("n", "p",
            "t", "l", "i", "s")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "name")

    /**
     * Uses the primitive int type, matching StatItem's non-null Int fields; it serves both teamId
     * and leader.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
            "teamId")

    /**
     * Reads and writes a JSON array of strings, built from the parameterized List<String> type.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "stats")

    override fun fromJson(reader: JsonReader): StatItem {
        reader.beginObject()
        // Locals stay null only when their key never appeared, because a present null throws
        // below; the elvis operators after endObject rely on this.
        var name: String? = null
        var position: String? = null
        var teamId: Int? = null
        var leader: Int? = null
        var externalId: String? = null
        var stats: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key present with a JSON null fails with the reader path in the message, so
                    // {"n":null} throws at $.n.
                    name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                }
                1 -> {
                    position = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'position' was null at ${reader.path}")
                }
                2 -> {
                    teamId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'teamId' was null at ${reader.path}")
                }
                3 -> {
                    leader = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'leader' was null at ${reader.path}")
                }
                4 -> {
                    externalId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'externalId' was null at ${reader.path}")
                }
                5 -> {
                    stats = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'stats' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Worked case: {"n":"Ann","t":7} gives name Ann and teamId 7, with empty position and
        // externalId, leader 1 and an empty stats list.
        val result = StatItem()
        return result.copy(name = name ?: result.name,
            position = position ?: result.position,
            teamId = teamId ?: result.teamId,
            leader = leader ?: result.leader,
            externalId = externalId ?: result.externalId,
            stats = stats ?: result.stats)
    }

    override fun toJson(writer: JsonWriter, value: StatItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("n")
        stringAdapter.toJson(writer, value.name)
        writer.name("p")
        stringAdapter.toJson(writer, value.position)
        writer.name("t")
        intAdapter.toJson(writer, value.teamId)
        writer.name("l")
        intAdapter.toJson(writer, value.leader)
        writer.name("i")
        stringAdapter.toJson(writer, value.externalId)
        writer.name("s")
        listOfStringAdapter.toJson(writer, value.stats)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "StatItem" + ")"
    }
}

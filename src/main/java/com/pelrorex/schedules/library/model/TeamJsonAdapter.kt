/*
 * Reads and writes Team objects as JSON objects with short keys, such as "lid" for leagueId and
 * "srec" for seriesRecords. fromJson collects each known key into a local nullable, skips unknown
 * keys, then builds the Team with any absent field taken from a default Team(). toJson writes the
 * fourteen keys in the same spelling, so its output reads back through fromJson.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TeamJsonAdapter(moshi: Moshi) : JsonAdapter<Team>() {

    /**
     * selectName returns a key's position in this list, so the order must match the numbered
     * branches in fromJson; reordering would load values into the wrong fields.
     */
    private val options = JsonReader.Options.of("id", "lid", "cid", "did", "sn",
        "un", "n", "nn", "l", "c", "t", "tu", "rec", "srec")

    /**
     * Each field kind has one shared delegate adapter; the nullable variants let ticketUrl and
     * seriesRecords hold null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "shortName")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "ticketUrl")
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
        String::class.java), emptySet(), "seriesRecords")

    override fun fromJson(reader: JsonReader): Team {

        reader.beginObject()
        // Null here means the key has not appeared yet; a key that appears twice keeps its last
        // value.
        var id: Int? = null
        var leagueId: Int? = null
        var conferenceId: Int? = null
        var divisionId: Int? = null
        var shortName: String? = null
        var uniqueName: String? = null
        var name: String? = null
        var nickname: String? = null
        var location: String? = null
        var color: String? = null
        var temporary: Int? = null
        var ticketUrl: String? = null
        // ticketUrl and seriesRecords may legitimately be JSON null, so a separate flag records
        // whether the key appeared at all.
        var ticketUrlSet = false
        var record: String? = null
        var seriesRecords: Map<String, String>? = null
        var seriesRecordsSet = false

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // For required fields an explicit JSON null throws, while a missing key falls
                // through to the default below.
                0 -> { id = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}") }
                1 -> { leagueId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'leagueId' was null at ${reader.path}") }
                2 -> { conferenceId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'conferenceId' was null at ${reader.path}") }
                3 -> { divisionId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'divisionId' was null at ${reader.path}") }
                4 -> { shortName = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'shortName' was null at ${reader.path}") }
                5 -> { uniqueName = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'uniqueName' was null at ${reader.path}") }
                6 -> { name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}") }
                7 -> { nickname = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'nickname' was null at ${reader.path}") }
                8 -> { location = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'location' was null at ${reader.path}") }
                9 -> { color = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'color' was null at ${reader.path}") }
                10 -> { temporary = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'temporary' was null at ${reader.path}") }
                // No null check here: {"tu":null} sets ticketUrl to null and the flag to true.
                11 -> { ticketUrl = nullableStringAdapter.fromJson(reader); ticketUrlSet = true }
                12 -> { record = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'record' was null at ${reader.path}") }
                13 -> { seriesRecords = nullableMapOfStringStringAdapter.fromJson(reader); seriesRecordsSet = true }
            }
        }
        reader.endObject()

        // Defaults
        val defaultInstance = Team()

        // Example: {"id":5,"tu":null} yields id 5 and a null ticketUrl even if the default Team
        // has one, while an object without "tu" gets the default's value; all other fields come
        // from Team().
        return Team(
            id = id ?: defaultInstance.id,
            leagueId = leagueId ?: defaultInstance.leagueId,
            conferenceId = conferenceId ?: defaultInstance.conferenceId,
            divisionId = divisionId ?: defaultInstance.divisionId,
            shortName = shortName ?: defaultInstance.shortName,
            uniqueName = uniqueName ?: defaultInstance.uniqueName,
            name = name ?: defaultInstance.name,
            nickname = nickname ?: defaultInstance.nickname,
            location = location ?: defaultInstance.location,
            color = color ?: defaultInstance.color,
            temporary = temporary ?: defaultInstance.temporary,
            ticketUrl = if (ticketUrlSet) ticketUrl else defaultInstance.ticketUrl,
            record = record ?: defaultInstance.record,
            seriesRecords = if (seriesRecordsSet) seriesRecords else defaultInstance.seriesRecords
        )
    }

    override fun toJson(writer: JsonWriter, value: Team?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("id"); intAdapter.toJson(writer, value.id)
        writer.name("lid"); intAdapter.toJson(writer, value.leagueId)
        writer.name("cid"); intAdapter.toJson(writer, value.conferenceId)
        writer.name("did"); intAdapter.toJson(writer, value.divisionId)
        writer.name("sn"); stringAdapter.toJson(writer, value.shortName)
        writer.name("un"); stringAdapter.toJson(writer, value.uniqueName)
        writer.name("n"); stringAdapter.toJson(writer, value.name)
        writer.name("nn"); stringAdapter.toJson(writer, value.nickname)
        writer.name("l"); stringAdapter.toJson(writer, value.location)
        writer.name("c"); stringAdapter.toJson(writer, value.color)
        writer.name("t"); intAdapter.toJson(writer, value.temporary)
        writer.name("tu"); nullableStringAdapter.toJson(writer, value.ticketUrl)
        writer.name("rec"); stringAdapter.toJson(writer, value.record)
        writer.name("srec"); nullableMapOfStringStringAdapter.toJson(writer, value.seriesRecords)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Team)"
    }
}

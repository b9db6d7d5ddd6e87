/*
 * Converts League to and from a compact JSON object whose short keys (id, n, sn, s, sp, pre, reg,
 * psts, pste) stand for its nine constructor properties. Four delegate adapters are obtained once
 * from the supplied Moshi and do the per-value work. One is for Int, one is shared by the three
 * strings, one is for Sport and one is shared by the four LocalDate fields. fromJson gathers
 * values into nullable locals in any key order and builds the League only after the object is
 * closed. toJson writes every key in a fixed order, giving the shape fromJson expects.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import org.joda.time.LocalDate

class LeagueJsonAdapter(moshi: Moshi) : JsonAdapter<League>() {
        private val options: JsonReader.Options = JsonReader.Options.of("id",
                "n",
                "sn",
                "s",
                "sp",
                "pre",
                "reg",
                "psts",
                "pste")

        /**
         * javaPrimitiveType is non-null for Int, so the !! cannot throw here.
         */
        private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(),
                "id")

        /**
         * Shared by name, shortName and season.
         */
        private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
                "name")

        /**
         * How Sport is encoded depends on the Sport adapter this Moshi instance resolves.
         */
        private val sportAdapter: JsonAdapter<Sport> = moshi.adapter<Sport>(Sport::class.java, emptySet(),
                "sport")

        /**
         * Shared by all four season dates; the date format is whatever the supplied Moshi's
         * LocalDate adapter uses.
         */
        private val localDateAdapter: JsonAdapter<LocalDate> = moshi.adapter<LocalDate>(LocalDate::class.java,
                emptySet(), "preSeasonStart")


        override fun toString(): String = "GeneratedJsonAdapter(League)"
    
    /**
     * Keys may arrive in any order; each recognised key fills its local, and a repeated key
     * overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): League {
    var id: Int? = null
    var name: String? = null
    var shortName: String? = null
    var season: String? = null
    var sport: Sport? = null
    var preSeasonStart: LocalDate? = null
    var regularSeasonStart: LocalDate? = null
    var postSeasonStart: LocalDate? = null
    var postSeasonEnd: LocalDate? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null is rejected at once with the reader path, separately from
                    // the missing-key check at the end; every branch below follows the same
                    // pattern.
                    val idValue = intAdapter.fromJson(reader)
                    if (idValue == null) {
                        throw com.squareup.moshi.JsonDataException(
                                "Non-null value 'id' was null at " 
                            + reader.path)
                    }
                    id = idValue
                }
                1 -> {
                    val nameValue = stringAdapter.fromJson(reader)
                    if (nameValue == null) {
                        throw com.squareup.moshi.JsonDataException(
                                "Non-null value 'name' was null at " 
                            + reader.path)
                    }
                    name = nameValue
                }
                2 -> {
                    val shortNameValue = stringAdapter.fromJson(reader)
                    if (shortNameValue == null) {
                        throw com.squareup.moshi.JsonDataException(
                                "Non-null value 'shortName' was null at " 
                            + reader.path)
                    }
                    shortName = shortNameValue
                }
                3 -> {
                    val seasonValue = stringAdapter.fromJson(reader)
                    if (seasonValue == null) {
                        throw com.squareup.moshi.JsonDataException(
                                "Non-null value 'season' was null at " 
                            + reader.path)
                    }
                    season = seasonValue
                }
                4 -> {
                    val sportValue = sportAdapter.fromJson(reader)
                    if (sportValue == null) {
                        throw com.squareup.moshi.JsonDataException(
                                "Non-null value 'sport' was null at " 
                            + reader.path)
                    }
                    sport = sportValue
                }
                5 -> {
                    val preSeasonStartValue = localDateAdapter.fromJson(reader)
                    if (preSeasonStartValue == null) {
                        throw com.squareup.moshi.JsonDataException(
                                "Non-null value 'preSeasonStart' was null at " 
                            + reader.path)
                    }
                    preSeasonStart = preSeasonStartValue
                }
                6 -> {
                    val regularSeasonStartValue = localDateAdapter.fromJson(reader)
                    if (regularSeasonStartValue == null) {
                        throw com.squareup.moshi.JsonDataException(
                                "Non-null value 'regularSeasonStart' was null at " 
                            + reader.path)
                    }
                    regularSeasonStart = regularSeasonStartValue
                }
                7 -> {
                    val postSeasonStartValue = localDateAdapter.fromJson(reader)
                    if (postSeasonStartValue == null) {
                        throw com.squareup.moshi.JsonDataException(
                                "Non-null value 'postSeasonStart' was null at " 
                            + reader.path)
                    }
                    postSeasonStart = postSeasonStartValue
                }
                8 -> {
                    val postSeasonEndValue = localDateAdapter.fromJson(reader)
                    if (postSeasonEndValue == null) {
                        throw com.squareup.moshi.JsonDataException(
                                "Non-null value 'postSeasonEnd' was null at " 
                            + reader.path)
                    }
                    postSeasonEnd = postSeasonEndValue
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped with their values, so extra fields are tolerated; a
                    // "_conferences" key would also land here, since that property is not in
                    // options.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the required-field checks, so a missing key is reported only
        // after the whole object has been read.
        reader.endObject()
        // The constructor leaves _conferences null, so League.conferences loads from
        // ConferenceDataSource on first access instead of from JSON. Example: an object lacking
        // "pste" passes the loop, then throws "Required property 'postSeasonEnd' missing".
        return League(
                id = id ?: throw com.squareup.moshi.JsonDataException(
                        "Required property 'id' missing at " + reader.path),
                name = name ?: throw com.squareup.moshi.JsonDataException(
                        "Required property 'name' missing at " + reader.path),
                shortName = shortName ?: throw com.squareup.moshi.JsonDataException(
                        "Required property 'shortName' missing at " + reader.path),
                season = season ?: throw com.squareup.moshi.JsonDataException(
                        "Required property 'season' missing at " + reader.path),
                sport = sport ?: throw com.squareup.moshi.JsonDataException(
                        "Required property 'sport' missing at " + reader.path),
                preSeasonStart = preSeasonStart ?: throw com.squareup.moshi.JsonDataException(
                        "Required property 'preSeasonStart' missing at " + reader.path),
                regularSeasonStart = regularSeasonStart ?: throw com.squareup.moshi.JsonDataException(
                        "Required property 'regularSeasonStart' missing at " + reader.path),
                postSeasonStart = postSeasonStart ?: throw com.squareup.moshi.JsonDataException(
                        "Required property 'postSeasonStart' missing at " + reader.path),
                postSeasonEnd = postSeasonEnd ?: throw com.squareup.moshi.JsonDataException(
                        "Required property 'postSeasonEnd' missing at " + reader.path)
                )
    }

    override fun toJson(writer: JsonWriter, value: League?) {
        // A null League is refused; writing a JSON null needs the nullSafe() wrapper.
        if (value == null) {
            throw java.lang.NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All nine properties are always written, in the same order as options, and _conferences
        // is never written.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("n")
        stringAdapter.toJson(writer, value.name)
        writer.name("sn")
        stringAdapter.toJson(writer, value.shortName)
        writer.name("s")
        stringAdapter.toJson(writer, value.season)
        writer.name("sp")
        sportAdapter.toJson(writer, value.sport)
        writer.name("pre")
        localDateAdapter.toJson(writer, value.preSeasonStart)
        writer.name("reg")
        localDateAdapter.toJson(writer, value.regularSeasonStart)
        writer.name("psts")
        localDateAdapter.toJson(writer, value.postSeasonStart)
        writer.name("pste")
        localDateAdapter.toJson(writer, value.postSeasonEnd)
        writer.endObject()
    }
}

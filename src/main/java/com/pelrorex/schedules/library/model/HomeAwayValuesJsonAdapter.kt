/*
 * Converts HomeAwayValues to and from a JSON object keyed "away" and "home". fromJson reads the
 * object once and keeps each recognised value in a nullable local. It builds the data class only
 * after endObject, so it checks both fields at that point. toJson writes the two keys in a fixed
 * order.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HomeAwayValuesJsonAdapter(moshi: Moshi) : JsonAdapter<HomeAwayValues>() {
        /**
         * selectName returns a key's position in this list, so "away" goes to branch 0 and "home"
         * to branch 1; reordering the list means reordering the when branches.
         */
        private val options: JsonReader.Options = JsonReader.Options.of("away",
                "home")

        /**
         * One String adapter serves both properties.
         */
        private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
                "away")


        override fun toString(): String = "GeneratedJsonAdapter(HomeAwayValues)"
    
    override fun fromJson(reader: JsonReader): HomeAwayValues {
    var away: String? = null
    var home: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins; an
            // explicit JSON null is rejected at once rather than treated as missing.
            when (reader.selectName(options)) {
                0 -> {
                    val awayValue = stringAdapter.fromJson(reader)
                    if (awayValue == null) {
                        throw com.squareup.moshi.JsonDataException(
                                "Non-null value 'away' was null at " 
                            + reader.path)
                    }
                    away = awayValue
                }
                1 -> {
                    val homeValue = stringAdapter.fromJson(reader)
                    if (homeValue == null) {
                        throw com.squareup.moshi.JsonDataException(
                                "Non-null value 'home' was null at " 
                            + reader.path)
                    }
                    home = homeValue
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unrecognised keys are skipped along with their values, so
                    // {"away":"A","home":"B","score":1} still yields away = "A", home = "B".
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key absent from the object leaves its local null, which throws here once the whole
        // object has been consumed.
        return HomeAwayValues(
                away = away ?: throw com.squareup.moshi.JsonDataException(
                        "Required property 'away' missing at " + reader.path),
                home = home ?: throw com.squareup.moshi.JsonDataException(
                        "Required property 'home' missing at " + reader.path)
                )
    }

    override fun toJson(writer: JsonWriter, value: HomeAwayValues?) {
        // A null value is refused; writing a JSON null needs the nullSafe() wrapper named in the
        // message.
        if (value == null) {
            throw java.lang.NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("away")
        stringAdapter.toJson(writer, value.away)
        writer.name("home")
        stringAdapter.toJson(writer, value.home)
        writer.endObject()
    }
}

/*
 * Reads and writes BaseballPlaysStatus as a JSON object keyed p, b and d. fromJson decodes the
 * pitcher through the Pitcher adapter and both batter and on-deck through one Batter adapter,
 * skipping unknown keys. It then lays the values that were present over a default instance. toJson
 * always writes all three keys in that order.
 */
package com.pelrorex.schedules.library.model.baseball

import com.pelrorex.schedules.library.model.Batter
import com.pelrorex.schedules.library.model.Pitcher
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BaseballPlaysStatusJsonAdapter(moshi: Moshi) : JsonAdapter<BaseballPlaysStatus>() {
    /**
     * Positions 0, 1 and 2 must match the when branches in fromJson; here d means on deck, unlike
     * d in BaseballPlay.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("p", "b", "d")
    private val nullablePitcherAdapter: JsonAdapter<Pitcher?> = moshi.adapter(Pitcher::class.java, emptySet(), "pitcher")
    /**
     * Shared by batter and onDeck, since both hold Batter values.
     */
    private val nullableBatterAdapter: JsonAdapter<Batter?> = moshi.adapter(Batter::class.java, emptySet(), "batter")

    override fun fromJson(reader: JsonReader): BaseballPlaysStatus? {
        var pitcher: Pitcher? = null
        var batter: Batter? = null
        var onDeck: Batter? = null

        var pitcher_set = false
        var batter_set = false
        var onDeck_set = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pitcher = nullablePitcherAdapter.fromJson(reader)
                    pitcher_set = true
                }
                1 -> {
                    batter = nullableBatterAdapter.fromJson(reader)
                    batter_set = true
                }
				2 -> {
					onDeck = nullableBatterAdapter.fromJson(reader)
                    onDeck_set = true
				}
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value too keeps the reader positioned on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys keep the defaults: {} gives all three null, and an object holding only b
        // sets just batter.
        val result = BaseballPlaysStatus()
        return result.copy(
                pitcher = if (pitcher_set) pitcher else result.pitcher,
                batter = if (batter_set) batter else result.batter,
                onDeck = if (onDeck_set) onDeck else result.onDeck
        )
    }

    override fun toJson(writer: JsonWriter, value: BaseballPlaysStatus?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("p")
        nullablePitcherAdapter.toJson(writer, value.pitcher)
        writer.name("b")
        nullableBatterAdapter.toJson(writer, value.batter)
        writer.name("d")
        nullableBatterAdapter.toJson(writer, value.onDeck)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BaseballPlaysStatus)"
}

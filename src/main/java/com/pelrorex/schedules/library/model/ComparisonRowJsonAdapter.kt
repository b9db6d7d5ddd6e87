/*
 * Moshi adapter for ComparisonRow that maps each short key to a nullable property. fromJson
 * accepts the keys in any order and leaves any key it never sees as null. toJson writes all five
 * keys in the order of options. The HomeAwayValues and HomeAwayPercents adapters are taken from
 * the Moshi instance, so whatever it holds for those types decides how a side reads.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Reads and writes ComparisonRow; every key is optional and may be null.
 */
class ComparisonRowJsonAdapter(moshi: Moshi) : JsonAdapter<ComparisonRow>() {
  /**
   * A name's position here is the branch it takes in fromJson: l=0, v=1, ha=2, p=3, rt=4.
   * Reordering this list without changing those branches mixes up the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("l", "v", "ha", "p", "rt")

  /**
   * One String adapter serves both label and rowType; the name argument only labels error
   * messages.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "label")

  private val nullableHomeAwayValuesAdapter: JsonAdapter<HomeAwayValues?> =
      moshi.adapter(HomeAwayValues::class.java, emptySet(), "values")

  /**
   * javaObjectType asks for the boxed Boolean, so the adapter's type can hold null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "homeAdvantage")

  private val nullableHomeAwayPercentsAdapter: JsonAdapter<HomeAwayPercents?> =
      moshi.adapter(HomeAwayPercents::class.java, emptySet(), "percents")

  override fun fromJson(reader: JsonReader): ComparisonRow {
    var label: String? = null
    var values: HomeAwayValues? = null
    var homeAdvantage: Boolean? = null
    var percents: HomeAwayPercents? = null
    var rowType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a name that is not in options.
      when (reader.selectName(options)) {
        0 -> label = nullableStringAdapter.fromJson(reader)
        1 -> values = nullableHomeAwayValuesAdapter.fromJson(reader)
        2 -> homeAdvantage = nullableBooleanAdapter.fromJson(reader)
        3 -> percents = nullableHomeAwayPercentsAdapter.fromJson(reader)
        4 -> rowType = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key and an explicit null both leave null, which is also the constructor default,
    // so no set flags are kept.
    return ComparisonRow(
        label = label,
        values = values,
        homeAdvantage = homeAdvantage,
        percents = percents,
        rowType = rowType)
  }

  override fun toJson(writer: JsonWriter, value: ComparisonRow?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("l")
    nullableStringAdapter.toJson(writer, value.label)
    writer.name("v")
    nullableHomeAwayValuesAdapter.toJson(writer, value.values)
    writer.name("ha")
    nullableBooleanAdapter.toJson(writer, value.homeAdvantage)
    writer.name("p")
    nullableHomeAwayPercentsAdapter.toJson(writer, value.percents)
    writer.name("rt")
    nullableStringAdapter.toJson(writer, value.rowType)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ComparisonRow)"
}

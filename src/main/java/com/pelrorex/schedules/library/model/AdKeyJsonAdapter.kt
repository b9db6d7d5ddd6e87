/*
 * Converts AdKey to and from a JSON object whose four one-letter names map to its four nullable
 * string properties. Reading walks the object once and matches each name against a prebuilt
 * options table. Every value goes through a single shared nullable string adapter, and a flag
 * records that the name was seen. Once the object ends, an AdKey is assembled from the values that
 * were seen, with defaults for the rest. Writing emits the same four names in a fixed order and
 * refuses a null AdKey.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

/**
 * Moshi JSON adapter for [AdKey].
 */
public class AdKeyJsonAdapter(moshi: Moshi) : JsonAdapter<AdKey>() {
  /**
   * Each name's position here is the index that selectName returns, so the when branches in
   * fromJson depend on this exact order: k=0, b=1, c=2, n=3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("k", "b", "c", "n")

  /**
   * One adapter serves all four fields; the last argument only names a property and does not
   * restrict where the adapter is used.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "appKey")

  public override fun fromJson(reader: JsonReader): AdKey {
    reader.beginObject()
    var appKey: String? = null
    // The Set flags separate a key that is absent from one given as an explicit null, so only
    // names that actually appear replace a default.
    var appKeySet: Int = 0
    var bannerKey: String? = null
    var bannerKeySet: Int = 0
    var bannerAltKey: String? = null
    var bannerAltKeySet: Int = 0
    var nativeKey: String? = null
    var nativeKeySet: Int = 0
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          appKey = nullableStringAdapter.fromJson(reader)
          appKeySet = 1
        }
        1 -> {
          bannerKey = nullableStringAdapter.fromJson(reader)
          bannerKeySet = 1
        }
        2 -> {
          bannerAltKey = nullableStringAdapter.fromJson(reader)
          bannerAltKeySet = 1
        }
        3 -> {
          nativeKey = nullableStringAdapter.fromJson(reader)
          nativeKeySet = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be consumed along with the name, or the next selectName would read the
          // wrong token.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // start from the defaults and take over only the properties present in the JSON
    val result = AdKey()
    // Example: for {"b":"x","z":1} only bannerKeySet becomes 1 and "z" is skipped, so the result
    // is AdKey(bannerKey = "x") with the other three left null.
    return result.copy(
        appKey = if (appKeySet == 0) result.appKey else appKey,
        bannerKey = if (bannerKeySet == 0) result.bannerKey else bannerKey,
        bannerAltKey = if (bannerAltKeySet == 0) result.bannerAltKey else bannerAltKey,
        nativeKey = if (nativeKeySet == 0) result.nativeKey else nativeKey
    )
  }

  public override fun toJson(writer: JsonWriter, value: AdKey?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in the same k, b, c, n order as the options table.
    writer.beginObject()
    writer.name("k")
    nullableStringAdapter.toJson(writer, value.appKey)
    writer.name("b")
    nullableStringAdapter.toJson(writer, value.bannerKey)
    writer.name("c")
    nullableStringAdapter.toJson(writer, value.bannerAltKey)
    writer.name("n")
    nullableStringAdapter.toJson(writer, value.nativeKey)
    writer.endObject()
  }

  /**
   * 34 is only the builder's initial capacity; the text produced is GeneratedJsonAdapter(AdKey).
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("AdKey").append(')')
  }
}

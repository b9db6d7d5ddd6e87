/*
 * Converts AlertInfo to and from a JSON object whose six names match the property names. Reading
 * matches each name through a prebuilt options table. Strings go through one shared nullable
 * string adapter and cancelButton through a nullable Boolean adapter, and a flag records each name
 * that appeared. After the object ends, an AlertInfo is built from the values that were present,
 * with the constructor defaults for the absent ones. Writing emits the six names in a fixed order
 * and rejects a null AlertInfo.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

/**
 * Moshi JSON adapter for [AlertInfo].
 */
public class AlertInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AlertInfo>() {
  /**
   * Each name's position here is the index that selectName returns, so the branches 0 to 5 in
   * fromJson must follow this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "msg", "button",
      "buttonUrl", "cancelButton")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * javaObjectType requests the boxed Boolean, so a JSON null can come back as null rather than
   * needing a primitive value.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "cancelButton")

  public override fun fromJson(reader: JsonReader): AlertInfo {
    reader.beginObject()
    var id: String? = null
    var idSet: Int = 0
    var title: String? = null
    var titleSet: Int = 0
    var msg: String? = null
    var msgSet: Int = 0
    var button: String? = null
    var buttonSet: Int = 0
    var buttonUrl: String? = null
    var buttonUrlSet: Int = 0
    var cancelButton: Boolean? = null
    // The Set flags separate an absent key from an explicit null. This matters for cancelButton,
    // whose default is false rather than null.
    var cancelButtonSet: Int = 0
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          idSet = 1
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          titleSet = 1
        }
        2 -> {
          msg = nullableStringAdapter.fromJson(reader)
          msgSet = 1
        }
        3 -> {
          button = nullableStringAdapter.fromJson(reader)
          buttonSet = 1
        }
        4 -> {
          buttonUrl = nullableStringAdapter.fromJson(reader)
          buttonUrlSet = 1
        }
        5 -> {
          cancelButton = nullableBooleanAdapter.fromJson(reader)
          cancelButtonSet = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // properties missing from the JSON keep their default values
    val defaults = AlertInfo()
    // Example: {"cancelButton":null} yields cancelButton null, while leaving the key out yields
    // false; show adds no cancel button in either case.
    return AlertInfo(
        id = if (idSet == 0) defaults.id else id,
        title = if (titleSet == 0) defaults.title else title,
        msg = if (msgSet == 0) defaults.msg else msg,
        button = if (buttonSet == 0) defaults.button else button,
        buttonUrl = if (buttonUrlSet == 0) defaults.buttonUrl else buttonUrl,
        cancelButton = if (cancelButtonSet == 0) defaults.cancelButton else cancelButton
    )
  }

  public override fun toJson(writer: JsonWriter, value: AlertInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in the same order as the options table, with each string going through the
    // shared string adapter.
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value.msg)
    writer.name("button")
    nullableStringAdapter.toJson(writer, value.button)
    writer.name("buttonUrl")
    nullableStringAdapter.toJson(writer, value.buttonUrl)
    writer.name("cancelButton")
    nullableBooleanAdapter.toJson(writer, value.cancelButton)
    writer.endObject()
  }

  /**
   * 37 is only the builder's initial capacity; the text produced is
   * GeneratedJsonAdapter(AlertInfo).
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AlertInfo").append(')')
  }
}

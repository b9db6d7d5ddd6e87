/*
 * Converts BaseballLiveStatus to and from JSON objects with nine short keys. "fi" holds field
 * info, parsed by the BaseballFieldInfo adapter from the given Moshi. "f", "h", "p", "pd", "s1",
 * "s2", "tk" and "t" hold flag, highlight, period, periodDisplay, statusLine1, statusLine2, ticker
 * and time. fromJson records which keys appeared, builds the object from fieldInfo alone, then
 * assigns the other eight as mutable properties. toJson names all nine keys in a fixed order.
 */
package com.pelrorex.schedules.library.model.baseball

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BaseballLiveStatusJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BaseballLiveStatus>() {
  /**
   * Indices 0 to 8 follow this order and select the when branches. Only "fi" feeds a constructor
   * parameter; the other eight set properties after construction.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fi", "f", "h", "p", "pd", "s1",
      "s2", "tk", "t")

  private val nullableBaseballFieldInfoAdapter: JsonAdapter<BaseballFieldInfo?> =
      moshi.adapter<BaseballFieldInfo?>(BaseballFieldInfo::class.java, emptySet(), "fieldInfo")

  /**
   * One nullable String adapter serves all six string keys: f, pd, s1, s2, tk and t.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "flag")

  /**
   * Boolean and Int are requested as their boxed Java classes, so highlight and period can come
   * back null for a JSON null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "highlight")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "period")

  override fun fromJson(reader: JsonReader): BaseballLiveStatus {
    reader.beginObject()
    // Nine presence flags, one per key, so a key sent as null overrides the initial value while an
    // absent key leaves it alone.
    var _set__fieldInfo: Boolean = false
    var _set_flag: Boolean = false
    var _set_highlight: Boolean = false
    var _set_period: Boolean = false
    var _set_periodDisplay: Boolean = false
    var _set_statusLine1: Boolean = false
    var _set_statusLine2: Boolean = false
    var _set_ticker: Boolean = false
    var _set_time: Boolean = false
    var _fieldInfo: BaseballFieldInfo? = null
    var _flag: String? = null
    var _highlight: Boolean? = null
    var _period: Int? = null
    var _periodDisplay: String? = null
    var _statusLine1: String? = null
    var _statusLine2: String? = null
    var _ticker: String? = null
    var _time: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // fi
          _fieldInfo = nullableBaseballFieldInfoAdapter.fromJson(reader)
          _set__fieldInfo = true
        }
        1 -> {
          // f
          _flag = nullableStringAdapter.fromJson(reader)
          _set_flag = true
        }
        2 -> {
          // h
          _highlight = nullableBooleanAdapter.fromJson(reader)
          _set_highlight = true
        }
        3 -> {
          // p
          _period = nullableIntAdapter.fromJson(reader)
          _set_period = true
        }
        4 -> {
          // pd
          _periodDisplay = nullableStringAdapter.fromJson(reader)
          _set_periodDisplay = true
        }
        5 -> {
          // s1
          _statusLine1 = nullableStringAdapter.fromJson(reader)
          _set_statusLine1 = true
        }
        6 -> {
          // s2
          _statusLine2 = nullableStringAdapter.fromJson(reader)
          _set_statusLine2 = true
        }
        7 -> {
          // tk
          _ticker = nullableStringAdapter.fromJson(reader)
          _set_ticker = true
        }
        8 -> {
          // t
          _time = nullableStringAdapter.fromJson(reader)
          _set_time = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // _default supplies only fieldInfo; the other eight fall back to this.x, the new object's own
    // initial value, which serves the same purpose.
    val _default: BaseballLiveStatus = BaseballLiveStatus()
    val _result: BaseballLiveStatus = BaseballLiveStatus(
        fieldInfo = if (_set__fieldInfo) _fieldInfo else _default.fieldInfo
    ).apply { 
      this.flag = if (_set_flag) _flag else this.flag
      this.highlight = if (_set_highlight) _highlight else this.highlight
      this.period = if (_set_period) _period else this.period
      this.periodDisplay = if (_set_periodDisplay) _periodDisplay else this.periodDisplay
      this.statusLine1 = if (_set_statusLine1) _statusLine1 else this.statusLine1
      this.statusLine2 = if (_set_statusLine2) _statusLine2 else this.statusLine2
      this.ticker = if (_set_ticker) _ticker else this.ticker
      this.time = if (_set_time) _time else this.time
    }
    return _result
  }

  override fun toJson(writer: JsonWriter, value_: BaseballLiveStatus?) {
    // A null status is rejected instead of written as JSON null; callers wrap this adapter with
    // nullSafe() to get that.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in the same order as options, with fieldInfo delegated to the nested
    // BaseballFieldInfo adapter.
    writer.name("fi")
    nullableBaseballFieldInfoAdapter.toJson(writer, value_.fieldInfo)
    writer.name("f")
    nullableStringAdapter.toJson(writer, value_.flag)
    writer.name("h")
    nullableBooleanAdapter.toJson(writer, value_.highlight)
    writer.name("p")
    nullableIntAdapter.toJson(writer, value_.period)
    writer.name("pd")
    nullableStringAdapter.toJson(writer, value_.periodDisplay)
    writer.name("s1")
    nullableStringAdapter.toJson(writer, value_.statusLine1)
    writer.name("s2")
    nullableStringAdapter.toJson(writer, value_.statusLine2)
    writer.name("tk")
    nullableStringAdapter.toJson(writer, value_.ticker)
    writer.name("t")
    nullableStringAdapter.toJson(writer, value_.time)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("BaseballLiveStatus").append(')') }
}

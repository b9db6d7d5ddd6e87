/*
 * Converts RecordData to and from a JSON object of 32 short-keyed numeric fields using Moshi.
 * Reading walks the object once, matches each key against a fixed option table by index, and
 * stores each value in a nullable local. After the object closes, those locals are merged over a
 * default RecordData via copy. Writing emits every field, in the same order as the option table,
 * through Int and Float adapters obtained once from the Moshi instance passed to the constructor.
 * Both directions reject null: a JSON null for a known key, or a null RecordData passed to toJson,
 * ends in an exception.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RecordDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RecordData>() {
  /**
   * The position of each name here is the index that selectName returns, so the numbered branches
   * in fromJson depend on this order; inserting or reordering a name without renumbering those
   * branches routes values into the wrong field.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("w", "l", "t", "wp", "cw", "cl", "ct", "cwp",
      "otw", "otl", "dw", "dl", "dt", "dwp", "hp", "gp", "pf", "pa", "cotl",
      "dotl", "hw", "hl", "ht", "hotl", "aw", "al", "at", "aotl", "lgw", "lgl",
      "lgt", "lgotl")

  /**
   * Shared by all 29 integer fields; the third argument names a field for Moshi's error reporting
   * and does not limit which fields use this adapter.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "w")

  /**
   * Used for the three Float fields wp, cwp and dwp, both when reading and when writing.
   */
  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "wp")

  override fun toString(): String = "GeneratedJsonAdapter(RecordData)"

  /**
   * Keys may arrive in any order and any subset. A key that appears twice keeps its last value,
   * since each branch simply overwrites its local. For example {"w":3,"x":1,"wp":0.5} sets w to 3,
   * skips x, sets wp to 0.5, and leaves the other 29 fields at RecordData's defaults.
   */
  override fun fromJson(reader: JsonReader): RecordData {
    // Each local stays null until its key is read, so null here means absent from the JSON, which
    // the merge at the end relies on to tell missing keys from present ones.
    var w: Int? = null
    var l: Int? = null
    var t: Int? = null
    var wp: Float? = null
    var cw: Int? = null
    var cl: Int? = null
    var ct: Int? = null
    var cwp: Float? = null
    var otw: Int? = null
    var otl: Int? = null
    var dw: Int? = null
    var dl: Int? = null
    var dt: Int? = null
    var dwp: Float? = null
    var hp: Int? = null
    var gp: Int? = null
    var pf: Int? = null
    var pa: Int? = null
    var cotl: Int? = null
    var dotl: Int? = null
    var hw: Int? = null
    var hl: Int? = null
    var ht: Int? = null
    var hotl: Int? = null
    var aw: Int? = null
    var al: Int? = null
    var at: Int? = null
    var aotl: Int? = null
    var lgw: Int? = null
    var lgl: Int? = null
    var lgt: Int? = null
    var lgotl: Int? = null
    // Throws if the next token is not the start of an object, so a JSON array or scalar at this
    // position fails before any field is read.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName consumes the name only when it matches an entry of options and then returns its
      // index; on -1 the name is still pending, which is why the unknown branch must skip the name
      // before the value.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name: skip it together with its value
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for a known key is rejected rather than treated as absent, and the message
          // carries reader.path to locate the offending value; every branch below follows the same
          // rule.
          w = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'w' was null at " + reader.path)
        }
        1 -> {
          l = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'l' was null at " + reader.path)
        }
        2 -> {
          t = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 't' was null at " + reader.path)
        }
        3 -> {
          // Read through the Float adapter, so an integer literal such as 2 is accepted and stored
          // as 2.0.
          wp = floatAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'wp' was null at " + reader.path)
        }
        4 -> {
          cw = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'cw' was null at " + reader.path)
        }
        5 -> {
          cl = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'cl' was null at " + reader.path)
        }
        6 -> {
          ct = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'ct' was null at " + reader.path)
        }
        7 -> {
          cwp = floatAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'cwp' was null at " + reader.path)
        }
        8 -> {
          otw = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'otw' was null at " + reader.path)
        }
        9 -> {
          otl = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'otl' was null at " + reader.path)
        }
        10 -> {
          dw = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'dw' was null at " + reader.path)
        }
        11 -> {
          dl = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'dl' was null at " + reader.path)
        }
        12 -> {
          dt = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'dt' was null at " + reader.path)
        }
        13 -> {
          dwp = floatAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'dwp' was null at " + reader.path)
        }
        14 -> {
          hp = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'hp' was null at " + reader.path)
        }
        15 -> {
          gp = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'gp' was null at " + reader.path)
        }
        16 -> {
          pf = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'pf' was null at " + reader.path)
        }
        17 -> {
          pa = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'pa' was null at " + reader.path)
        }
        18 -> {
          cotl = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'cotl' was null at " + reader.path)
        }
        19 -> {
          dotl = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'dotl' was null at " + reader.path)
        }
        20 -> {
          hw = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'hw' was null at " + reader.path)
        }
        21 -> {
          hl = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'hl' was null at " + reader.path)
        }
        22 -> {
          ht = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'ht' was null at " + reader.path)
        }
        23 -> {
          hotl = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'hotl' was null at " + reader.path)
        }
        24 -> {
          aw = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'aw' was null at " + reader.path)
        }
        25 -> {
          al = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'al' was null at " + reader.path)
        }
        26 -> {
          at = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'at' was null at " + reader.path)
        }
        27 -> {
          aotl = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'aotl' was null at " + reader.path)
        }
        28 -> {
          lgw = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'lgw' was null at " + reader.path)
        }
        29 -> {
          lgl = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'lgl' was null at " + reader.path)
        }
        30 -> {
          lgt = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'lgt' was null at " + reader.path)
        }
        31 -> {
          lgotl = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'lgotl' was null at " + reader.path)
        }
        else -> {
        }
      }
    }
    // Consumes the closing brace; the loop above ends only when hasNext is false, so every name in
    // the object, known or not, has been read or skipped by now.
    reader.endObject()
    // Missing fields keep the defaults of RecordData
    val result = RecordData()
    // Requires RecordData to be constructible with no arguments; each elvis picks the parsed value
    // when one was read, so present keys override and absent ones fall through to the matching
    // field of result.
    return result.copy(
        w = w ?: result.w,
        l = l ?: result.l,
        t = t ?: result.t,
        wp = wp ?: result.wp,
        cw = cw ?: result.cw,
        cl = cl ?: result.cl,
        ct = ct ?: result.ct,
        cwp = cwp ?: result.cwp,
        otw = otw ?: result.otw,
        otl = otl ?: result.otl,
        dw = dw ?: result.dw,
        dl = dl ?: result.dl,
        dt = dt ?: result.dt,
        dwp = dwp ?: result.dwp,
        hp = hp ?: result.hp,
        gp = gp ?: result.gp,
        pf = pf ?: result.pf,
        pa = pa ?: result.pa,
        cotl = cotl ?: result.cotl,
        dotl = dotl ?: result.dotl,
        hw = hw ?: result.hw,
        hl = hl ?: result.hl,
        ht = ht ?: result.ht,
        hotl = hotl ?: result.hotl,
        aw = aw ?: result.aw,
        al = al ?: result.al,
        at = at ?: result.at,
        aotl = aotl ?: result.aotl,
        lgw = lgw ?: result.lgw,
        lgl = lgl ?: result.lgl,
        lgt = lgt ?: result.lgt,
        lgotl = lgotl ?: result.lgotl
    )
  }

  /**
   * Output is always a complete object with all 32 keys in option order, so a value read from JSON
   * with missing keys is written back with their default values filled in.
   */
  override fun toJson(writer: JsonWriter, value: RecordData?) {
    // Null is refused here rather than written as JSON null; a caller holding a nullable
    // RecordData must wrap this adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("w")
    intAdapter.toJson(writer, value.w)
    writer.name("l")
    intAdapter.toJson(writer, value.l)
    writer.name("t")
    intAdapter.toJson(writer, value.t)
    writer.name("wp")
    floatAdapter.toJson(writer, value.wp)
    writer.name("cw")
    intAdapter.toJson(writer, value.cw)
    writer.name("cl")
    intAdapter.toJson(writer, value.cl)
    writer.name("ct")
    intAdapter.toJson(writer, value.ct)
    writer.name("cwp")
    floatAdapter.toJson(writer, value.cwp)
    writer.name("otw")
    intAdapter.toJson(writer, value.otw)
    writer.name("otl")
    intAdapter.toJson(writer, value.otl)
    writer.name("dw")
    intAdapter.toJson(writer, value.dw)
    writer.name("dl")
    intAdapter.toJson(writer, value.dl)
    writer.name("dt")
    intAdapter.toJson(writer, value.dt)
    writer.name("dwp")
    floatAdapter.toJson(writer, value.dwp)
    writer.name("hp")
    intAdapter.toJson(writer, value.hp)
    writer.name("gp")
    intAdapter.toJson(writer, value.gp)
    writer.name("pf")
    intAdapter.toJson(writer, value.pf)
    writer.name("pa")
    intAdapter.toJson(writer, value.pa)
    writer.name("cotl")
    intAdapter.toJson(writer, value.cotl)
    writer.name("dotl")
    intAdapter.toJson(writer, value.dotl)
    writer.name("hw")
    intAdapter.toJson(writer, value.hw)
    writer.name("hl")
    intAdapter.toJson(writer, value.hl)
    writer.name("ht")
    intAdapter.toJson(writer, value.ht)
    writer.name("hotl")
    intAdapter.toJson(writer, value.hotl)
    writer.name("aw")
    intAdapter.toJson(writer, value.aw)
    writer.name("al")
    intAdapter.toJson(writer, value.al)
    writer.name("at")
    intAdapter.toJson(writer, value.at)
    writer.name("aotl")
    intAdapter.toJson(writer, value.aotl)
    writer.name("lgw")
    intAdapter.toJson(writer, value.lgw)
    writer.name("lgl")
    intAdapter.toJson(writer, value.lgl)
    writer.name("lgt")
    intAdapter.toJson(writer, value.lgt)
    writer.name("lgotl")
    intAdapter.toJson(writer, value.lgotl)
    writer.endObject()
  }
}

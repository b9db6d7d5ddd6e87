/*
 * Converts a DraftPick to and from a JSON object whose keys are short codes such as "r" for round
 * and "op" for overall pick. fromJson reads keys in any order into local variables by matching
 * each name against the options table. It then builds the object from the four required integers
 * and overlays the optional fields with copy. toJson writes all fifteen properties back under the
 * same short keys, so its output uses the key set that fromJson expects. The child adapters are
 * built once from the Moshi instance passed in and reused on every call.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DraftPickJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DraftPick>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson depend on this order. Adding or moving a key means renumbering those branches and
   * adding a matching name in toJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("r", "rp", "op", "t",
      "ft", "fn", "ln", "p", "s", "h", "w", "ht", "tr", "pi", "i")

  /**
   * The four required integer fields share this adapter. A null result is never stored; the caller
   * turns it into an exception.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "round")

  /**
   * The last argument is only a field name for Moshi's messages, so one adapter per type serves
   * every field of that type, here both fromTeamId and timeRemaining.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.java, emptySet(),
      "fromTeamId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "firstName")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.java,
      emptySet(), "pickIn")

  private val nullableDraftPickInfoAdapter: JsonAdapter<DraftPickInfo?> =
      moshi.adapter(DraftPickInfo::class.java, emptySet(), "info")

  /**
   * Each required Int starts null and is checked after the loop. Each nullable field also has a
   * Set flag, because null alone cannot tell an absent key from a key present with null. Example:
   * for {"r":2,"rp":5,"op":37,"t":9,"fn":null}, firstName ends null with firstNameSet true, so the
   * copy stores null. lastName was never seen, so it keeps whatever DraftPick's constructor gives
   * it.
   */
  override fun fromJson(reader: JsonReader): DraftPick? {
    var round: Int? = null
    var roundPick: Int? = null
    var overallPick: Int? = null
    var teamId: Int? = null
    var fromTeamId: Int? = null
    var fromTeamIdSet: Boolean = false
    var firstName: String? = null
    var firstNameSet: Boolean = false
    var lastName: String? = null
    var lastNameSet: Boolean = false
    var position: String? = null
    var positionSet: Boolean = false
    var school: String? = null
    var schoolSet: Boolean = false
    var height: String? = null
    var heightSet: Boolean = false
    var weight: String? = null
    var weightSet: Boolean = false
    var homeTown: String? = null
    var homeTownSet: Boolean = false
    var timeRemaining: Int? = null
    var timeRemainingSet: Boolean = false
    var pickIn: Boolean? = null
    var pickInSet: Boolean = false
    var info: DraftPickInfo? = null
    var infoSet: Boolean = false
    // beginObject fails on anything but a JSON object, including a JSON null, so this method does
    // not return null despite its nullable return type.
    reader.beginObject()
    while (reader.hasNext()) {
      // Duplicate keys are not rejected: a later occurrence overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          // A present but null "r" is rejected here, while a missing "r" is rejected only after
          // the loop, with a different message.
          round = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'round' was null at ${reader.path}")
        }
        1 -> {
          roundPick = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'roundPick' was null at ${reader.path}")
        }
        2 -> {
          overallPick = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'overallPick' was null at ${reader.path}")
        }
        3 -> {
          teamId = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'teamId' was null at ${reader.path}")
        }
        4 -> {
          // Explicit nulls are kept, and the flag records that the key appeared, so the null
          // overrides the constructor default later.
          fromTeamId = nullableIntAdapter.fromJson(reader)
          fromTeamIdSet = true
        }
        5 -> {
          firstName = nullableStringAdapter.fromJson(reader)
          firstNameSet = true
        }
        6 -> {
          lastName = nullableStringAdapter.fromJson(reader)
          lastNameSet = true
        }
        7 -> {
          position = nullableStringAdapter.fromJson(reader)
          positionSet = true
        }
        8 -> {
          school = nullableStringAdapter.fromJson(reader)
          schoolSet = true
        }
        9 -> {
          height = nullableStringAdapter.fromJson(reader)
          heightSet = true
        }
        10 -> {
          weight = nullableStringAdapter.fromJson(reader)
          weightSet = true
        }
        11 -> {
          homeTown = nullableStringAdapter.fromJson(reader)
          homeTownSet = true
        }
        12 -> {
          timeRemaining = nullableIntAdapter.fromJson(reader)
          timeRemainingSet = true
        }
        13 -> {
          pickIn = nullableBooleanAdapter.fromJson(reader)
          pickInSet = true
        }
        14 -> {
          info = nullableDraftPickInfoAdapter.fromJson(reader)
          infoSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName alone leaves the value pending. skipValue consumes it, including a whole
          // nested object or array, so the loop resumes at the next name.
          reader.skipValue()
        }
      }
    }
    // This runs before the required-field checks, so their error path names the object as a whole
    // rather than a key inside it.
    reader.endObject()
    // Only the required fields go to the constructor, so every optional parameter takes
    // DraftPick's own default here. The copy below replaces a default only for keys that were
    // present.
    val result = DraftPick(
        round = round ?: throw JsonDataException(
            "Required property 'round' missing at ${reader.path}"),
        roundPick = roundPick ?: throw JsonDataException(
            "Required property 'roundPick' missing at ${reader.path}"),
        overallPick = overallPick ?: throw JsonDataException(
            "Required property 'overallPick' missing at ${reader.path}"),
        teamId = teamId ?: throw JsonDataException(
            "Required property 'teamId' missing at ${reader.path}")
    )
    return result.copy(
        fromTeamId = if (fromTeamIdSet) fromTeamId else result.fromTeamId,
        firstName = if (firstNameSet) firstName else result.firstName,
        lastName = if (lastNameSet) lastName else result.lastName,
        position = if (positionSet) position else result.position,
        school = if (schoolSet) school else result.school,
        height = if (heightSet) height else result.height,
        weight = if (weightSet) weight else result.weight,
        homeTown = if (homeTownSet) homeTown else result.homeTown,
        timeRemaining = if (timeRemainingSet) timeRemaining else result.timeRemaining,
        pickIn = if (pickInSet) pickIn else result.pickIn,
        info = if (infoSet) info else result.info
    )
  }

  /**
   * A null value is refused rather than written as JSON null. Callers that need null support
   * should use nullSafe() on this adapter.
   */
  override fun toJson(writer: JsonWriter, value: DraftPick?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys go out in the same order as options, required ones first.
    writer.name("r")
    intAdapter.toJson(writer, value.round)
    writer.name("rp")
    intAdapter.toJson(writer, value.roundPick)
    writer.name("op")
    intAdapter.toJson(writer, value.overallPick)
    writer.name("t")
    intAdapter.toJson(writer, value.teamId)
    writer.name("ft")
    nullableIntAdapter.toJson(writer, value.fromTeamId)
    writer.name("fn")
    nullableStringAdapter.toJson(writer, value.firstName)
    writer.name("ln")
    nullableStringAdapter.toJson(writer, value.lastName)
    writer.name("p")
    nullableStringAdapter.toJson(writer, value.position)
    writer.name("s")
    nullableStringAdapter.toJson(writer, value.school)
    writer.name("h")
    nullableStringAdapter.toJson(writer, value.height)
    writer.name("w")
    nullableStringAdapter.toJson(writer, value.weight)
    writer.name("ht")
    nullableStringAdapter.toJson(writer, value.homeTown)
    writer.name("tr")
    nullableIntAdapter.toJson(writer, value.timeRemaining)
    writer.name("pi")
    nullableBooleanAdapter.toJson(writer, value.pickIn)
    writer.name("i")
    nullableDraftPickInfoAdapter.toJson(writer, value.info)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("DraftPick").append(')')
    }
}

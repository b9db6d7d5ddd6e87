/*
 * Converts between JSON objects with short keys and Game instances through Moshi. fromJson reads
 * the object once and sends each key, by its index in the shared options table, to one of the
 * typed adapters built in the constructor. It collects the values in local variables, then copies
 * them onto a default Game, so keys missing from the input keep that object's defaults. toJson
 * goes the other way: it writes every property under the same short keys, in the same order, so
 * its output can be read back by fromJson. Both directions share the adapters, which are built
 * once per instance.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.model.baseball.BaseballLiveStatus
import com.pelrorex.schedules.library.model.football.FootballLiveStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.joda.time.DateTime

/**
 * The Moshi instance is used only during construction, to look up the nested adapters; it is not
 * kept as a field.
 */
class GameJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Game>() {
  /**
   * Each key's position here is the number selectName returns, and the when branches in fromJson
   * depend on this order: "id" is 0, "as" is 10 and "tu" is 29. Inserting or reordering a key
   * means renumbering every later branch. toJson writes the same keys as separate literals, so a
   * renamed key must be changed in both places.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "dt", "lid",
      "hid", "aid", "gst", "st", "stk", "cga", "hs", "as", "gt", "gs", "sd", "bw", "tv", "rd", "cp",
      "wk", "o", "ad", "lp", "lv", "lc", "fblv", "bblv", "bx", "pre", "pl", "tu")

  /**
   * This one Int adapter serves id, lid, hid, aid, hs and as; the trailing "id" argument is only
   * the name passed to the lookup and does not tie it to that key.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "id")

  /**
   * This adapter is shared by every optional string key: dt, stk, gs, sd, bw, tv, rd, wk and tu.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "dt")

  /**
   * DateTime is a Joda-Time type, which Moshi has no built-in adapter for, so the adapter returned
   * here depends on how the supplied Moshi was configured.
   */
  private val dateTimeAdapter: JsonAdapter<DateTime> = moshi.adapter(DateTime::class.java,
      emptySet(), "start")

  private val gameStatusAdapter: JsonAdapter<GameStatus> =
      moshi.adapter(GameStatus::class.java, emptySet(), "status")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "closeGameNotified")

  private val gameTypeAdapter: JsonAdapter<GameType> = moshi.adapter(GameType::class.java,
      emptySet(), "gameType")

  /**
   * javaObjectType requests the boxed Integer class rather than primitive int, which matches the
   * nullable cp property.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "currentPeriod")

  private val nullableOddsAdapter: JsonAdapter<Odds?> =
      moshi.adapter(Odds::class.java, emptySet(), "odds")

  /**
   * Types.newParameterizedType builds the List<String> type at runtime, because a class literal
   * alone cannot carry the element type.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          "availableData")

  private val nullableListPreviewAdapter: JsonAdapter<ListPreview?> =
      moshi.adapter(ListPreview::class.java, emptySet(), "listPreview")

  private val nullableLiveStatusAdapter: JsonAdapter<LiveStatus?> =
      moshi.adapter(LiveStatus::class.java, emptySet(), "live")

  private val nullableListCompleteAdapter: JsonAdapter<ListComplete?> =
      moshi.adapter(ListComplete::class.java, emptySet(), "listComplete")

  /**
   * Football and baseball live states have their own keys (fblv, bblv) next to the general lv, and
   * each of the three is read independently; nothing here checks that only one of them is present.
   */
  private val nullableFootballLiveStatusAdapter:
      JsonAdapter<FootballLiveStatus?> =
      moshi.adapter(FootballLiveStatus::class.java, emptySet(), "footballLive")

  private val nullableBaseballLiveStatusAdapter:
      JsonAdapter<BaseballLiveStatus?> =
      moshi.adapter(BaseballLiveStatus::class.java, emptySet(), "baseballLive")

  private val nullableBoxscoreAdapter: JsonAdapter<Boxscore?> =
      moshi.adapter(Boxscore::class.java, emptySet(), "boxscore")

  private val nullablePreviewAdapter: JsonAdapter<Preview?> =
      moshi.adapter(Preview::class.java, emptySet(), "preview")

  private val nullableGamePlaysAdapter: JsonAdapter<GamePlays?> =
      moshi.adapter(GamePlays::class.java, emptySet(), "plays")

  /**
   * Returns a fixed label for debugging; it reflects no state of the adapter.
   */
  override fun toString(): String = "GeneratedJsonAdapter(Game)"

  override fun fromJson(reader: JsonReader): Game {
    // Non-null properties are held as nullable locals so that null can mean "key not seen".
    // Nullable properties need a separate ...Set flag, because for them null is also a legal
    // value.
    var id: Int? = null
    var dt: String? = null
    var dtSet = false
    var lid: Int? = null
    var hid: Int? = null
    var aid: Int? = null
    var gst: DateTime? = null
    var st: GameStatus? = null
    var stk: String? = null
    var stkSet = false
    var cga: Boolean? = null
    var hs: Int? = null
    var aws: Int? = null
    var gt: GameType? = null
    var gs: String? = null
    var gsSet = false
    var sd: String? = null
    var sdSet = false
    var bw: String? = null
    var bwSet = false
    var tv: String? = null
    var tvSet = false
    var rd: String? = null
    var rdSet = false
    var cp: Int? = null
    var cpSet = false
    var wkSet = false
    var wk: String? = null
    var odds: Odds? = null
    var oddsSet = false
    var availableData: List<String>? = null
    var adSet = false
    var lp: ListPreview? = null
    var lpSet = false
    var lv: LiveStatus? = null
    var lvSet = false
    var lc: ListComplete? = null
    var lcSet = false
    var flv: FootballLiveStatus? = null
    var flvSet = false
    var blv: BaseballLiveStatus? = null
    var blvSet = false
    var bxSet = false
    var bx: Boxscore? = null
    var preSet = false
    var pre: Preview? = null
    var plSet = false
    var pl: GamePlays? = null
    var tuSet = false
    var tu: String? = null
    // beginObject rejects input that is not a JSON object, so an array or a primitive at this
    // position fails before any key is read.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName matches the next key against options and returns its index, or -1 if the key is
      // not listed. A key that appears twice is read twice, and the later value overwrites the
      // earlier one.
      when (reader.selectName(options)) {
        // For a required property, an explicit JSON null throws, naming the property and the
        // reader path. A key that is simply missing does not throw; the local stays null and the
        // Game default is used later.
        0 -> id = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        // Each optional key records that it was seen, so an explicit null in the input replaces
        // the default with null instead of being treated as absent.
        1 -> {
          dt = nullableStringAdapter.fromJson(reader)
          dtSet = true
        }
        2 -> lid = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'leagueId' was null at ${reader.path}")
        3 -> hid = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'homeId' was null at ${reader.path}")
        4 -> aid = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'awayId' was null at ${reader.path}")
        5 -> gst = dateTimeAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'start' was null at ${reader.path}")
        6 -> st = gameStatusAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        7 -> {
          stk = nullableStringAdapter.fromJson(reader)
          stkSet = true
        }
        8 -> {
          cga = booleanAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'closeGameNotified' was null at ${reader.path}")
        }
        9 -> {
          hs = intAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'homeScore' was null at ${reader.path}")
        }
        10 -> {
          // The JSON key "as" is stored in aws because as is a Kotlin keyword and cannot be a
          // plain variable name.
          aws = intAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'awayScore' was null at ${reader.path}")
        }
        11 -> {
          gt = gameTypeAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'gameType' was null at ${reader.path}")
        }
        12 -> {
          gs = nullableStringAdapter.fromJson(reader)
          gsSet = true
        }
        13 -> {
          sd = nullableStringAdapter.fromJson(reader)
          sdSet = true
        }
        14 -> {
          bw = nullableStringAdapter.fromJson(reader)
          bwSet = true
        }
        15 -> {
          tv = nullableStringAdapter.fromJson(reader)
          tvSet = true
        }
        16 -> {
          rd = nullableStringAdapter.fromJson(reader)
          rdSet = true
        }
        17 -> {
          cp = nullableIntAdapter.fromJson(reader)
          cpSet = true
        }
        18 -> {
          wk = nullableStringAdapter.fromJson(reader)
          wkSet = true
        }
        19 -> {
          odds = nullableOddsAdapter.fromJson(reader)
          oddsSet = true
        }
        20 -> {
          availableData = nullableListOfStringAdapter.fromJson(reader)
          adSet = true
        }
        21 -> {
          lp = nullableListPreviewAdapter.fromJson(reader)
          lpSet = true
        }
        22 -> {
          lv = nullableLiveStatusAdapter.fromJson(reader)
          lvSet = true
        }
        23 -> {
          lc = nullableListCompleteAdapter.fromJson(reader)
          lcSet = true
        }
        24 -> {
          flv = nullableFootballLiveStatusAdapter.fromJson(reader)
          flvSet = true
        }
        25 -> {
          blv = nullableBaseballLiveStatusAdapter.fromJson(reader)
          blvSet = true
        }
        26 -> {
          bx = nullableBoxscoreAdapter.fromJson(reader)
          bxSet = true
        }
        27 -> {
          pre = nullablePreviewAdapter.fromJson(reader)
          preSet = true
        }
        28 -> {
          pl = nullableGamePlaysAdapter.fromJson(reader)
          plSet = true
        }
        29 -> {
          tu = nullableStringAdapter.fromJson(reader)
          tuSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both skips are needed: skipName consumes the key and skipValue consumes the whole
          // value, including any nested object or array, so the next hasNext sees the following
          // key.
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace, leaving the reader past this object for whatever reads
    // next.
    reader.endObject()

    // Game must be constructible without arguments, because its property values are the defaults
    // for every key the input omitted.
    val game = Game()

    // For example, with {"id":5,"tv":null} the copy gets id 5, and tv becomes null because tvSet
    // is true. stadium keeps game.stadium because sd was never seen and sdSet stayed false, and
    // leagueId keeps game.leagueId because lid is still null.
    return game.copy(
        id = id ?: game.id,
        dt = if (!dtSet) game.dt else dt,
        leagueId = lid ?: game.leagueId,
        homeId = hid ?: game.homeId,
        awayId = aid ?: game.awayId,
        start = gst ?: game.start,
        status = st ?: game.status,
        statusKey = if (!stkSet) game.statusKey else stk,
        closeGameNotified = cga ?: game.closeGameNotified,
        homeScore = hs ?: game.homeScore,
        awayScore = aws ?: game.awayScore,
        gameType = gt ?: game.gameType,
        gameSeries = if (!gsSet) game.gameSeries else gs,
        stadium = if (!sdSet) game.stadium else sd,
        bowl = if (!bwSet) game.bowl else bw,
        tv = if (!tvSet) game.tv else tv,
        radio = if (!rdSet) game.radio else rd,
        currentPeriod = if (!cpSet) game.currentPeriod else cp,
        week = if (!wkSet) game.week else wk,
        odds = if (!oddsSet) game.odds else odds,
        availableData = if (!adSet) game.availableData else availableData,
        listPreview = if (!lpSet) game.listPreview else lp,
        live = if (!lvSet) game.live else lv,
        listComplete = if (!lcSet) game.listComplete else lc,
        footballLive = if (!flvSet) game.footballLive else flv,
        baseballLive = if (!blvSet) game.baseballLive else blv,
        boxscore = if (!bxSet) game.boxscore else bx,
        preview = if (!preSet) game.preview else pre,
        plays = if (!plSet) game.plays else pl,
        ticketUrl = if (!tuSet) game.ticketUrl else tu)
  }

  /**
   * A null Game is refused rather than written as JSON null; as the message says, callers who need
   * null should wrap the adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: Game?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written in the order of options, including nullable ones whose value is
    // null; whether those nulls appear in the output depends on the writer's own null setting.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("dt")
    nullableStringAdapter.toJson(writer, value_.dt)
    writer.name("lid")
    intAdapter.toJson(writer, value_.leagueId)
    writer.name("hid")
    intAdapter.toJson(writer, value_.homeId)
    writer.name("aid")
    intAdapter.toJson(writer, value_.awayId)
    writer.name("gst")
    dateTimeAdapter.toJson(writer, value_.start)
    writer.name("st")
    gameStatusAdapter.toJson(writer, value_.status)
    writer.name("stk")
    nullableStringAdapter.toJson(writer, value_.statusKey)
    writer.name("cga")
    booleanAdapter.toJson(writer, value_.closeGameNotified)
    writer.name("hs")
    intAdapter.toJson(writer, value_.homeScore)
    // awayScore goes out under "as", mirroring the aws variable on the read side.
    writer.name("as")
    intAdapter.toJson(writer, value_.awayScore)
    writer.name("gt")
    gameTypeAdapter.toJson(writer, value_.gameType)
    writer.name("gs")
    nullableStringAdapter.toJson(writer, value_.gameSeries)
    writer.name("sd")
    nullableStringAdapter.toJson(writer, value_.stadium)
    writer.name("bw")
    nullableStringAdapter.toJson(writer, value_.bowl)
    writer.name("tv")
    nullableStringAdapter.toJson(writer, value_.tv)
    writer.name("rd")
    nullableStringAdapter.toJson(writer, value_.radio)
    writer.name("cp")
    nullableIntAdapter.toJson(writer, value_.currentPeriod)
    writer.name("wk")
    nullableStringAdapter.toJson(writer, value_.week)
    writer.name("o")
    nullableOddsAdapter.toJson(writer, value_.odds)
    writer.name("ad")
    nullableListOfStringAdapter.toJson(writer, value_.availableData)
    writer.name("lp")
    nullableListPreviewAdapter.toJson(writer, value_.listPreview)
    writer.name("lv")
    nullableLiveStatusAdapter.toJson(writer, value_.live)
    writer.name("lc")
    nullableListCompleteAdapter.toJson(writer, value_.listComplete)
    writer.name("fblv")
    nullableFootballLiveStatusAdapter.toJson(writer, value_.footballLive)
    writer.name("bblv")
    nullableBaseballLiveStatusAdapter.toJson(writer, value_.baseballLive)
    writer.name("bx")
    nullableBoxscoreAdapter.toJson(writer, value_.boxscore)
    writer.name("pre")
    nullablePreviewAdapter.toJson(writer, value_.preview)
    writer.name("pl")
    nullableGamePlaysAdapter.toJson(writer, value_.plays)
    writer.name("tu")
    nullableStringAdapter.toJson(writer, value_.ticketUrl)
    // This pairs with beginObject above; the writer tracks nesting, so the object is complete only
    // once this call has run.
    writer.endObject()
  }
}

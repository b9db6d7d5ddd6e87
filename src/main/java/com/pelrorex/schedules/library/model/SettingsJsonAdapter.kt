/*
 * Reads and writes a Settings object as a JSON object through Moshi. Each field's value is handled
 * by a child adapter obtained from the Moshi instance when this adapter is built. fromJson
 * collects each recognised key into a local variable, then copies the values onto a newly
 * constructed Settings, so any key missing from the JSON keeps that object's default. toJson
 * writes every field in a fixed order under the key names fromJson recognises, including two keys
 * that differ from their property names. The options list and the branch numbers in fromJson share
 * one ordering and must change together.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * The moshi parameter is used only by the property initialisers at the bottom of the class, which
 * run at construction, so each child adapter is resolved once and reused on every call.
 */
class SettingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Settings>() {
    /**
     * Unknown keys are skipped. A repeated key overwrites the earlier value, because each branch
     * simply reassigns its local. An explicit null for a non-nullable field stops parsing with a
     * JsonDataException that names the JSON path.
     */
    public override fun fromJson(reader: JsonReader): Settings {
        var adKeys: Map<String, AdKey>? = null
        var adWaterfalls: List<Waterfall>? = null
        var alarmTime: Int? = null
        var darkTheme: Boolean? = null
        var debugId: String? = null
        var hideTodayScores: Boolean? = null
        var infoItem: InfoItem? = null
        var isFirstLoad: Boolean? = null
        var keepScreenOn: Boolean? = null
        var serverTime: String? = null
        var showHiddenFeatures: Boolean? = null
        var showLogos: Boolean? = null
        var showLongTeamNames: Boolean? = null
        var showOdds: Boolean? = null
        var showPlayerPics: Boolean? = null
        var showRadio: String? = null
        var showTV: String? = null
        var theme: Theme? = null
        var timeZone: String? = null
        var updatedSince: String? = null
        var versionCode: Int? = null
        // These flags tell a nullable key that was present with a null value apart from a key that
        // was absent; without them an explicit null would look like "not sent" and the default
        // would be kept.
        var `adWaterfalls$$ISSET`: Boolean = false
        var `serverTime$$ISSET`: Boolean = false
        var `infoItem$$ISSET`: Boolean = false
        var `adKeys$$ISSET`: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 when the key is not listed; for
            // example "themeColor" yields 17 and fills theme, while a key spelled "theme" yields
            // -1 and is ignored.
            when (reader.selectName(options)) {
                // Nullable fields record that they were seen even when the value read is null.
                0 -> {
                    adKeys = nullableMapOfStringAdKeyAdapter.fromJson(reader)
                    `adKeys$$ISSET` = true
                }
                1 -> {
                    adWaterfalls = nullableListOfWaterfallAdapter.fromJson(reader)
                    `adWaterfalls$$ISSET` = true
                }
                // A null result from the child adapter ends parsing with an exception rather than
                // leaving the field unset; alarmTime and versionCode share intAdapter.
                2 -> alarmTime = intAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'alarmTime' was null at ${reader.path}")
                3 -> darkTheme = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'darkTheme' was null at ${reader.path}")
                4 -> debugId = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'debugId' was null at ${reader.path}")
                5 -> hideTodayScores = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'hideTodayScores' was null at ${reader.path}")
                6 -> {
                    infoItem = nullableInfoItemAdapter.fromJson(reader)
                    `infoItem$$ISSET` = true
                }
                7 -> isFirstLoad = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'isFirstLoad' was null at ${reader.path}")
                8 -> keepScreenOn = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'keepScreenOn' was null at ${reader.path}")
                9 -> {
                    serverTime = nullableStringAdapter.fromJson(reader)
                    `serverTime$$ISSET` = true
                }
                10 -> showHiddenFeatures = booleanAdapter.fromJson(reader)
                         ?: throw JsonDataException("Non-null value 'showHiddenFeatures' was null at ${reader.path}")
                11 -> showLogos = booleanAdapter.fromJson(reader)
                         ?: throw JsonDataException("Non-null value 'showLogos' was null at ${reader.path}")
                // showLongTeamNames is read from the key "longTeamNames", index 12 in options.
                12 -> showLongTeamNames = booleanAdapter.fromJson(reader)
                       ?: throw JsonDataException("Non-null value 'showLongTeamNames' was null at ${reader.path}")
                13 -> showOdds = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'showOdds' was null at ${reader.path}")
                14 -> showPlayerPics = booleanAdapter.fromJson(reader)
                         ?: throw JsonDataException("Non-null value 'showPlayerPics' was null at ${reader.path}")
                15 -> showRadio = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'showRadio' was null at ${reader.path}")
                16 -> showTV = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'showTV' was null at ${reader.path}")
                // theme is read from the key "themeColor", index 17 in options.
                17 -> theme = themeAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'theme' was null at ${reader.path}")
                18 -> timeZone = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'timeZone' was null at ${reader.path}")
                19 -> updatedSince = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'updatedSince' was null at ${reader.path}")
                20 -> versionCode = intAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'versionCode' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed because selectName leaves an unmatched name
                    // unconsumed, so the name and then its value must be skipped.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Settings must offer a no-argument constructor and mutable properties; its initial values
        // serve as defaults for every key the JSON omitted.
        val result = Settings()
        // For nullable fields the flag decides: {"adKeys": null} sets adKeys to null, while a
        // document without adKeys keeps the default.
        result.adKeys = if (`adKeys$$ISSET`) adKeys else result.adKeys
        result.adWaterfalls = if (`adWaterfalls$$ISSET`) adWaterfalls else result.adWaterfalls
        // Non-null fields use the elvis operator, because their local can be null only when the
        // key was missing; JSON without alarmTime keeps the value from Settings().
        result.alarmTime = alarmTime ?: result.alarmTime
        result.darkTheme = darkTheme ?: result.darkTheme
        result.debugId = debugId ?: result.debugId
        result.hideTodayScores = hideTodayScores ?: result.hideTodayScores
        result.infoItem = if (`infoItem$$ISSET`) infoItem else result.infoItem
        result.isFirstLoad = isFirstLoad ?: result.isFirstLoad
        result.keepScreenOn = keepScreenOn ?: result.keepScreenOn
        result.serverTime = if (`serverTime$$ISSET`) serverTime else result.serverTime
        result.showHiddenFeatures = showHiddenFeatures ?: result.showHiddenFeatures
        result.showLogos = showLogos ?: result.showLogos
        result.showLongTeamNames = showLongTeamNames ?: result.showLongTeamNames
        result.showOdds = showOdds ?: result.showOdds
        result.showPlayerPics = showPlayerPics ?: result.showPlayerPics
        result.showRadio = showRadio ?: result.showRadio
        result.showTV = showTV ?: result.showTV
        result.theme = theme ?: result.theme
        result.timeZone = timeZone ?: result.timeZone
        result.updatedSince = updatedSince ?: result.updatedSince
        result.versionCode = versionCode ?: result.versionCode
        return result
    }

    /**
     * A null Settings is rejected with NullPointerException, so callers that may pass null must
     * wrap this adapter with nullSafe().
     */
    public override fun toJson(writer: JsonWriter, value_: Settings?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is always written, in this order; the key names must match the options
        // list or the output cannot be read back.
        writer.beginObject()
        writer.name("adKeys")
        nullableMapOfStringAdKeyAdapter.toJson(writer, value_.adKeys)
        writer.name("adWaterfalls")
        nullableListOfWaterfallAdapter.toJson(writer, value_.adWaterfalls)
        writer.name("alarmTime")
        intAdapter.toJson(writer, value_.alarmTime)
        writer.name("darkTheme")
        booleanAdapter.toJson(writer, value_.darkTheme)
        writer.name("debugId")
        stringAdapter.toJson(writer, value_.debugId)
        writer.name("hideTodayScores")
        booleanAdapter.toJson(writer, value_.hideTodayScores)
        writer.name("infoItem")
        nullableInfoItemAdapter.toJson(writer, value_.infoItem)
        writer.name("isFirstLoad")
        booleanAdapter.toJson(writer, value_.isFirstLoad)
        writer.name("keepScreenOn")
        booleanAdapter.toJson(writer, value_.keepScreenOn)
        writer.name("serverTime")
        nullableStringAdapter.toJson(writer, value_.serverTime)
        writer.name("showHiddenFeatures")
        booleanAdapter.toJson(writer, value_.showHiddenFeatures)
        writer.name("showLogos")
        booleanAdapter.toJson(writer, value_.showLogos)
        // Written as "longTeamNames" to match index 12 of options, not the property name.
        writer.name("longTeamNames")
        booleanAdapter.toJson(writer, value_.showLongTeamNames)
        writer.name("showOdds")
        booleanAdapter.toJson(writer, value_.showOdds)
        writer.name("showPlayerPics")
        booleanAdapter.toJson(writer, value_.showPlayerPics)
        writer.name("showRadio")
        stringAdapter.toJson(writer, value_.showRadio)
        writer.name("showTV")
        stringAdapter.toJson(writer, value_.showTV)
        // Written as "themeColor" to match index 17 of options.
        writer.name("themeColor")
        themeAdapter.toJson(writer, value_.theme)
        writer.name("timeZone")
        stringAdapter.toJson(writer, value_.timeZone)
        writer.name("updatedSince")
        stringAdapter.toJson(writer, value_.updatedSince)
        writer.name("versionCode")
        intAdapter.toJson(writer, value_.versionCode)
        writer.endObject()
    }

    /**
     * 45 is only the starting capacity of the StringBuilder.
     */
    public override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("Settings").append(')')
        }

    /**
     * Positions here are the branch numbers in fromJson, from 0 for adKeys to 20 for versionCode;
     * inserting or reordering a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("adKeys","adWaterfalls",
        "alarmTime","darkTheme","debugId","hideTodayScores","infoItem","isFirstLoad",
        "keepScreenOn","serverTime","showHiddenFeatures","showLogos","longTeamNames",
        "showOdds","showPlayerPics","showRadio","showTV","themeColor","timeZone",
        "updatedSince","versionCode")

    /**
     * The third argument to moshi.adapter is a field name Moshi uses in error messages; shared
     * adapters carry the name of the first field that uses them.
     */
    private val nullableMapOfStringAdKeyAdapter: JsonAdapter<Map<String, AdKey>?> =
            moshi.adapter<Map<String, AdKey>?>(Types.newParameterizedType(MutableMap::class.java,
        String::class.java, AdKey::class.java), emptySet(), "adKeys")

    private val nullableListOfWaterfallAdapter: JsonAdapter<List<Waterfall>?> =
            moshi.adapter<List<Waterfall>?>(Types.newParameterizedType(MutableList::class.java,
        Waterfall::class.java), emptySet(), "adWaterfalls")

    /**
     * Shared by alarmTime and versionCode, despite the single field name passed.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
        emptySet(), "alarmTime")

    /**
     * This one adapter serves all nine Boolean fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
        emptySet(), "darkTheme")

    /**
     * Shared by debugId, showRadio, showTV, timeZone and updatedSince, which all reject null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "debugId")

    private val nullableInfoItemAdapter: JsonAdapter<InfoItem?> =
            moshi.adapter<InfoItem?>(InfoItem::class.java, emptySet(), "infoItem")

    /**
     * Kept separate from stringAdapter because serverTime may be null, while the other String
     * fields may not.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "serverTime")

    /**
     * Theme is read and written by whatever adapter Moshi supplies for that type.
     */
    private val themeAdapter: JsonAdapter<Theme> = moshi.adapter<Theme>(Theme::class.java,
            emptySet(), "theme")}

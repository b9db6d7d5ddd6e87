/*
 * Reads and writes NewsItem JSON objects whose keys match the property names. fromJson collects
 * each recognised key into a local with a set flag, skips any other key, and then copies a default
 * NewsItem, replacing only the fields that appeared. toJson writes all six keys in declaration
 * order, and the date goes through whatever DateTime adapter the given Moshi supplies.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.joda.time.DateTime

class NewsItemJsonAdapter(moshi: Moshi) : JsonAdapter<NewsItem>() {
  /**
   * Index order here must match the when branches in fromJson, from img at 0 through date at 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("img", "title", "summary", "link", "by", "date")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "img")

  private val nullableDateTimeAdapter: JsonAdapter<DateTime?> = moshi.adapter<DateTime?>(DateTime::class.java, emptySet(), "date")

  override fun fromJson(reader: JsonReader): NewsItem {
    var img: String? = null
    var title: String? = null
    var summary: String? = null
    var link: String? = null
    var by: String? = null
    var date: DateTime? = null
    // A flag tells an explicit JSON null apart from a missing key, because both leave the local
    // null.
    var img_set = false
    var title_set = false
    var summary_set = false
    var link_set = false
    var by_set = false
    var date_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          img = nullableStringAdapter.fromJson(reader)
          img_set = true
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          title_set = true
        }
        2 -> {
          summary = nullableStringAdapter.fromJson(reader)
          summary_set = true
        }
        3 -> {
          link = nullableStringAdapter.fromJson(reader)
          link_set = true
        }
        4 -> {
          by = nullableStringAdapter.fromJson(reader)
          by_set = true
        }
        5 -> {
          date = nullableDateTimeAdapter.fromJson(reader)
          date_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // NewsItem is immutable, so the result comes from copy on a default instance;
    // {"title":"A","by":null,"x":1} gives title A and by null, skips x, and takes the rest from
    // the defaults.
    val result = NewsItem()
    return result.copy(
            img = if (img_set) img else result.img,
            title = if (title_set) title else result.title,
            summary = if (summary_set) summary else result.summary,
            link = if (link_set) link else result.link,
            by = if (by_set) by else result.by,
            date = if (date_set) date else result.date
    )
  }

  /**
   * A null item is refused here instead of being written as JSON null; callers who need that must
   * use nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: NewsItem?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("img")
    nullableStringAdapter.toJson(writer, value.img)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("summary")
    nullableStringAdapter.toJson(writer, value.summary)
    writer.name("link")
    nullableStringAdapter.toJson(writer, value.link)
    writer.name("by")
    nullableStringAdapter.toJson(writer, value.by)
    writer.name("date")
    nullableDateTimeAdapter.toJson(writer, value.date)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("NewsItem").append(')') }
}

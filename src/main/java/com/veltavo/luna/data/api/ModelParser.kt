/*
 * Stateless mapping from JSON trees to models. items and videos accept a missing or non-array
 * input and return an empty list; item drops entries it cannot place, while video never fails and
 * fills gaps with empty strings or nulls. The string helper treats numbers, booleans and JSON null
 * as absent, so a numeric id reads as null.
 */
package com.veltavo.luna.data.api

import com.veltavo.luna.data.models.Channel
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.data.models.Video
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Reads the backend's JSON into the SDK's data models. */
object ModelParser {

    /**
     * it.jsonObject throws for an element that is not an object, which fails the whole list.
     */
    fun items(array: JsonElement?): List<CollectionItem> =
        (array as? JsonArray)?.mapNotNull { item(it.jsonObject) }.orEmpty()

    /** Items of a type the SDK does not know are left out. */
    fun item(json: JsonObject): CollectionItem? {
        // The type is checked before the id, so an unknown type or a missing id both drop the item
        // with null.
        val type = ItemType.fromWireName(json.string("type")) ?: return null
        val id = json.string("id") ?: return null
        return when (type) {
            ItemType.Link -> {
                // A link without a route is dropped by the return in its argument; a missing title
                // falls back to the id.
                val link = CollectionItem.Link(
                    id = id,
                    title = json.string("title") ?: id,
                    route = json.string("route") ?: return null
                )
                CollectionItem(id, type, link.title, link = link)
            }
            else -> {
                // A channel is played as the channel: its video carries it, with the route of its page.
                val video = video(json).let {
                    // The item's own id and route build the Channel, so the channel's mediaContent
                    // points at the channel page rather than at the video.
                    if (type == ItemType.Channel) it.copy(channel = Channel(id, it.name, it.description, json.string("route"))) else it
                }
                CollectionItem(id, type, video.name, video = video, route = json.string("route"))
            }
        }
    }

    fun videos(array: JsonElement?): List<Video> =
        (array as? JsonArray)?.map { video(it.jsonObject) }.orEmpty()

    fun video(json: JsonObject): Video = Video(
        id = json.string("id").orEmpty(),
        name = json.string("name") ?: json.string("title").orEmpty(),
        description = json.string("description"),
        showName = json.string("showName"),
        seasonNumber = json["seasonNumber"]?.jsonPrimitive?.intOrNull,
        episodeNumber = json["episodeNumber"]?.jsonPrimitive?.intOrNull,
        durationSeconds = json["duration"]?.jsonPrimitive?.longOrNull,
        airDate = json.string("airDate")?.let { parseDate(it) },
        imageUrl = json.string("imageUrl"),
        badges = (json["badges"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull },
        networkLogoUrl = json.string("networkLogoUrl"),
        label = json.string("label"),
        locked = json["locked"]?.jsonPrimitive?.booleanOrNull == true,
        videoType = json.string("type"),
        broadcastType = json.string("broadcastType")
    )

    /** ISO-8601 dates in UTC, with or without a time part; an unreadable date is null. */
    fun parseDate(text: String): Date? = listOf("yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd")
        .firstNotNullOfOrNull { pattern ->
            runCatching {
                // A new formatter per attempt, since SimpleDateFormat is not thread-safe; the full
                // pattern is tried first, so a date-only text fails it and parses with the second
                // pattern at midnight UTC.
                SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)
            }.getOrNull()
        }

    /**
     * Objects and arrays are filtered out first because jsonPrimitive throws on them.
     */
    fun JsonObject.string(name: String): String? =
        this[name]?.takeIf { it !is JsonArray && it !is JsonObject }?.jsonPrimitive?.takeIf { it.isString }?.content
}

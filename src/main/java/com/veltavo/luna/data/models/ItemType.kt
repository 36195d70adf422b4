/*
 * Maps the backend's type strings to constants; fromWireName matches exactly, case-sensitive, and
 * returns null for an unknown or null name.
 */
package com.veltavo.luna.data.models

/** The kind of an item in a collection, as the backend names it in the item's "type" field. */
enum class ItemType(val wireName: String) {
    Video("video"),
    Show("show"),
    Episode("episode"),
    Brand("brand"),
    Channel("channel"),
    Link("link");

    companion object {
        fun fromWireName(name: String?): ItemType? = entries.firstOrNull { it.wireName == name }
    }
}

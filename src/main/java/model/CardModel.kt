/*
 * The read-only contract that schedule widgets bind against. They cast to VideoCardModel to get
 * timing data.
 */
package model

/** What a schedule card shows of any item: id, title, headline, description and image. */
interface CardModel {
    fun getId(): String
    fun title(): String?
    fun headline(): String
    fun getDescription(): String
    fun imageUrl(): String?
}

/*
 * Click details: where it happened and on what target; it extends no other schema, so it carries
 * no stream or playback attributes.
 */
package com.veltavo.adtech.eventstreams.schema

/**
 * A click on an interactive ad element (click to contact).
 */
interface BreakEndEvent {
    val location: String
    val contentType: String?
    val element: String?

    fun clickTarget(): String
    fun clickKind(): String
    fun clickIndex(): Int
    fun templateId(): String?
    fun personalized(): Boolean?
    fun targetText(): String?
    fun targetUri(): String?
}

/*
 * A sealed base for hit categories, each with a name and an event type that defaults to STREAM.
 */
package com.veltavo.adtech.gemius

sealed class HitCategory(val name: String, val type: EventType = EventType.STREAM)

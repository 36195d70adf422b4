/*
 * Gives ad events and break events a single entry point for their log lines.
 */
package com.veltavo.adtech.core.modules.events

/**
 * The one-line log form of ad and ad break events (see EventFormatting).
 */
object EventFormatter {
    fun adToString(event: AdEvent): String = describeAdEvent(event)

    fun breakToString(event: AdBreakEvent): String = describeAdBreakEvent(event)
}

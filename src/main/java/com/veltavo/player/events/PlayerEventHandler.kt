/*
 * Joins OverlayEventsProvider and AnalyticsEventListener into one type that adds no members of its
 * own.
 */
package com.veltavo.player.events

import com.veltavo.player.common.events.OverlayEventsProvider

interface PlayerEventHandler : OverlayEventsProvider, AnalyticsEventListener

package com.veltavo.player.common.events

/**
 * This event is emitted when total content duration changes
 */
class ContentDurationUpdatedEvent(val duration: Long) : SessionAware()

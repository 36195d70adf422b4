package com.veltavo.player.common.events

/**
 * Represents a user scrubbing action within the content duration
 */
public data class ScrubActionEvent(public val scrubbedPosition: Long) : SessionAware()

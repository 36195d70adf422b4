package com.veltavo.adtech.core.modules.events

/**
 * A module asks the player to seek to [streamPosition].
 */
interface SeekEvent : StreamPositionEvent

package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.SessionAware

/**
 * Returns the playback ID for the current playback session.
 */
fun SessionAware.playbackId(): String = getCachedSessionId()
